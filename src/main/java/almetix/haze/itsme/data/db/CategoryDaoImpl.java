/*
 * Implements CategoryDao against a Room database over category_table. The constructor prepares
 * reusable insert, delete, update and delete-all statements, and each interface method runs one of
 * them or a SELECT. Writes run inside a transaction that is marked successful only after the
 * statement returns, so an exception leaves endTransaction to roll back. Both reads sort by name
 * ascending and rebuild each Category from name and color, then set its id. observeAll hands its
 * query to the invalidation tracker, so its LiveData reruns the query after category_table
 * changes.
 */
package almetix.haze.itsme.data.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CategoryDaoImpl implements CategoryDao {
  private final androidx.room.RoomDatabase __db;

  // Holds the insert statement, which is compiled once and reused across calls.
  private final androidx.room.EntityInsertionAdapter __insertionAdapterOfCategory;

  private final EntityDeletionOrUpdateAdapter __deleteAdapterOfCategory;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfCategory;

  private final androidx.room.SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Every adapter and shared statement is tied to the database passed in here.
  public CategoryDaoImpl(androidx.room.RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCategory = new androidx.room.EntityInsertionAdapter<Category>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores NULL in place of an id of 0, which is the id of a Category that
        // never had setId called, so the row is not stored under key 0. OR ABORT makes a
        // constraint conflict throw, and the transaction around the insert then rolls back.
        return "INSERT OR ABORT INTO `category_table`(`id`,`name`,`color`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, Category value) {
        // Parameters are 1-based and follow the column list: 1 id, 2 name, 3 color.
        stmt.bindLong(1, value.getId());
        // A null name must go through bindNull. Color is a primitive int, bound as a long with no
        // null check.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getColor());
      }
    };
    this.__deleteAdapterOfCategory = new EntityDeletionOrUpdateAdapter<Category>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound, so the other fields of the passed Category need not match the
        // stored row.
        return "DELETE FROM `category_table` WHERE `id` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, Category value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfCategory = new EntityDeletionOrUpdateAdapter<Category>(__db) {
      @Override
      public String createQuery() {
        // The id is both the new value and the WHERE key, so an update rewrites name and color of
        // the matching row and leaves its key as it was. OR ABORT throws on a constraint conflict.
        return "UPDATE OR ABORT `category_table` SET `id` = ?,`name` = ?,`color` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, Category value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getColor());
        // Parameter 4 feeds the WHERE clause. For a Category with id 5, parameters 1 and 4 both
        // carry 5.
        stmt.bindLong(4, value.getId());
      }
    };
    // A shared statement, so repeated deleteAll calls reuse one compiled DELETE. With no WHERE
    // clause it removes every row.
    this.__preparedStmtOfDeleteAll = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM category_table";
        return _query;
      }
    };
  }

  @Override
  public LiveData<List<Category>> observeAll() {
    // The statement is taken from Room's query pool with no arguments. It is not released in this
    // method because the LiveData may rerun it for as long as it lives.
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire("SELECT * from category_table ORDER BY name ASC", 0);
    // The table array names what the invalidation tracker watches. A change to category_table
    // makes an observed LiveData call this Callable again and deliver the new list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"category_table"}, new Callable<List<Category>>() {
      @Override
      public List<Category> call() {
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false);
        try {
          // Column positions are looked up by name once per run, not once per row.
          // getColumnIndexOrThrow throws if the result lacks the column, so a renamed column fails
          // here instead of yielding wrong values.
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfColor = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          // The list is presized to the row count. An empty table yields an empty list, not null.
          final List<Category> _result = new ArrayList<Category>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Category _item;
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final int _tmpColor;
            _tmpColor = _cursor.getInt(_cursorIndexOfColor);
            // Category has no no-argument constructor, so name and color are read first and passed
            // in, and the id is set afterwards.
            _item = new Category(_tmpName,_tmpColor);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed, because the statement must stay usable for the next rerun.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled statement once the Callable is garbage collected. In this class that
        // is the only point that ends the statement's use by the LiveData.
        _statement.release();
      }
    });
  }

  @Override
  public void insert(Category category) {
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction undoes the
    // insert.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCategory.insert(category);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Category> getAll() {
    // Runs the same query as observeAll, but once and synchronously on the calling thread.
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire("SELECT * from category_table ORDER BY name ASC", 0);
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfColor = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final List<Category> _result = new ArrayList<Category>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Category _item;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpColor;
        _tmpColor = _cursor.getInt(_cursorIndexOfColor);
        _item = new Category(_tmpName,_tmpColor);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Here the statement is released at once, since nothing reruns this query.
      _statement.release();
    }
  }

  @Override
  public void deleteAll() {
    // The shared statement is taken before the transaction and handed back in finally after
    // endTransaction, so a failing delete still returns it for the next call.
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }
}
