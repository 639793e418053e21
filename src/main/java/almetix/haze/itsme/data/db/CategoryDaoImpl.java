package almetix.haze.itsme.data.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.b_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CategoryDaoImpl implements CategoryDao {
  private final androidx.room.j __db;

  private final androidx.room.c __insertionAdapterOfCategory;

  private final b_2 __deleteAdapterOfCategory;

  private final b_2 __updateAdapterOfCategory;

  private final androidx.room.o __preparedStmtOfDeleteAll;

  public CategoryDaoImpl(androidx.room.j __db) {
    this.__db = __db;
    this.__insertionAdapterOfCategory = new androidx.room.c<Category>(__db) {
      @Override
      public String a() {
        // The bind calls below follow this column order exactly. nullif sends an id of 0 as NULL,
        // so the database fills the key for new categories. Any other id is inserted as given, and
        // a conflicting id aborts the insert.
        return "INSERT OR ABORT INTO `category_table`(`id`,`name`,`color`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void a(androidx.h.a.f stmt, Category value) {
        stmt.a(1, value.getId());
        // A null name is bound as SQL NULL rather than as a string.
        if (value.getName() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.getName());
        }
        stmt.a(3, value.getColor());
      }
    };
    this.__deleteAdapterOfCategory = new b_2<Category>(__db) {
      @Override
      public String a() {
        return "DELETE FROM `category_table` WHERE `id` = ?";
      }

      @Override
      public void a(androidx.h.a.f stmt, Category value) {
        stmt.a(1, value.getId());
      }
    };
    this.__updateAdapterOfCategory = new b_2<Category>(__db) {
      @Override
      public String a() {
        return "UPDATE OR ABORT `category_table` SET `id` = ?,`name` = ?,`color` = ? WHERE `id` = ?";
      }

      @Override
      public void a(androidx.h.a.f stmt, Category value) {
        stmt.a(1, value.getId());
        if (value.getName() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.getName());
        }
        stmt.a(3, value.getColor());
        // Same id as position 1. Rows are matched by id, so an update never moves a row to another
        // id.
        stmt.a(4, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new androidx.room.o(__db) {
      @Override
      public String a() {
        final String _query = "DELETE FROM category_table";
        return _query;
      }
    };
  }

  @Override
  public LiveData<List<Category>> observeAll() {
    final androidx.room.m _statement = androidx.room.m.a("SELECT * from category_table ORDER BY name ASC", 0);
    return __db.j().a(new String[]{"category_table"}, new Callable<List<Category>>() {
      @Override
      public List<Category> call() {
        // The cursor is closed in finally on every run, even when mapping a row throws.
        final Cursor _cursor = androidx.room.b.b.a(__db, _statement, false);
        try {
          final int _cursorIndexOfId = androidx.room.b.a.a(_cursor, "id");
          final int _cursorIndexOfName = androidx.room.b.a.a(_cursor, "name");
          final int _cursorIndexOfColor = androidx.room.b.a.a(_cursor, "color");
          // Presized to the row count. An empty table gives an empty list, never null.
          final List<Category> _result = new ArrayList<Category>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Category _item;
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final int _tmpColor;
            _tmpColor = _cursor.getInt(_cursorIndexOfColor);
            // The constructor takes name and colour; the id is read afterwards and set separately.
            _item = new Category(_tmpName,_tmpColor);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement outlives call(), which reads from it on every run, so it is released only
      // when this callable is finalized.
      @Override
      protected void finalize() {
        _statement.a();
      }
    });
  }

  @Override
  public void insert(Category category) {
    // The try/finally makes the closing call run whether or not the insert throws. The call after
    // the insert is reached only on success.
    __db.f();
    try {
      __insertionAdapterOfCategory.a(category);
      __db.i();
    } finally {
      __db.g();
    }
  }

  @Override
  public List<Category> getAll() {
    final androidx.room.m _statement = androidx.room.m.a("SELECT * from category_table ORDER BY name ASC", 0);
    final Cursor _cursor = androidx.room.b.b.a(__db, _statement, false);
    try {
      final int _cursorIndexOfId = androidx.room.b.a.a(_cursor, "id");
      final int _cursorIndexOfName = androidx.room.b.a.a(_cursor, "name");
      final int _cursorIndexOfColor = androidx.room.b.a.a(_cursor, "color");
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
      // Released here because getAll runs once, unlike observeAll, which releases in finalize.
      _statement.a();
    }
  }

  @Override
  public void deleteAll() {
    // Taken before the try, so it is handed back in finally even when execution fails.
    final androidx.h.a.f _stmt = __preparedStmtOfDeleteAll.c();
    __db.f();
    try {
      _stmt.a();
      __db.i();
    } finally {
      __db.g();
      __preparedStmtOfDeleteAll.a(_stmt);
    }
  }
}
