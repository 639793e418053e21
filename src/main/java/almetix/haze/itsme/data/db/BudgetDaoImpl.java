/*
 * Maps Budget objects to rows of budget_table and back through Room's SQLite layer. The
 * constructor builds three statement adapters for insert, update and delete. Each adapter binds a
 * Budget's fields to numbered query parameters. The public write methods wrap each adapter call in
 * one database transaction, so a batch is committed or rolled back as a whole. Reads build a new
 * Budget for each cursor row and use Converters to turn the stored text columns back into a tag
 * array and a BudgetPeriod. getAll runs its query at once on the calling thread, while observeAll
 * gives the same query to the invalidation tracker, which runs it again after budget_table changes
 * while the LiveData is observed.
 */
package almetix.haze.itsme.data.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The adapter fields are raw types, so passing Budget arrays to them gives unchecked warnings,
 * which this hides.
 */
@SuppressWarnings("unchecked")
public final class BudgetDaoImpl implements BudgetDao {
  /**
   * Every adapter and query runs against this database, and the write methods also begin and end
   * their transactions on it.
   */
  private final RoomDatabase db;

  /**
   * Holds the INSERT statement and its binder, and is used only by insert.
   */
  private final EntityInsertionAdapter insertionAdapter;

  /**
   * Delete and update share one adapter type and differ only in their SQL and binding, so this
   * field and updateAdapter must not be swapped.
   */
  private final EntityDeletionOrUpdateAdapter deletionAdapter;

  private final EntityDeletionOrUpdateAdapter updateAdapter;

  /**
   * Builds the adapters once per DAO. In each one, createQuery gives the SQL and bind fills its ?
   * placeholders by 1-based position, so the order of the bind calls must match the column list.
   */
  public BudgetDaoImpl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapter = new EntityInsertionAdapter<Budget>(db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a budgetId of 0 into NULL, so SQLite assigns the next AUTOINCREMENT
        // key; for example, a new Budget whose id is still 0 gets a fresh id. A nonzero id is
        // stored as given, and OR ABORT makes a clash with an existing key fail the statement.
        return "INSERT OR ABORT INTO `budget_table`(`budgetId`,`budgetName`,`budgetTagsNCategories`,`maxValue`,`currentValue`,`type`,`currencyCode`,`includeEverything`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Budget value) {
        // Parameter 1 is the raw id that nullif inspects, so 0 here means "assign a new key".
        stmt.bindLong(1, value.getBudgetId());
        // A null name is stored as SQL NULL through bindNull, because bindString cannot take null.
        if (value.getBudgetName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBudgetName());
        }
        final String _tmp;
        // The tag array becomes a single string for the budgetTagsNCategories column, and a null
        // result from the converter is stored as NULL.
        _tmp = Converters.joinValues(value.getTags());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        // Primitive doubles cannot be null, so they are bound directly into the REAL NOT NULL
        // columns.
        stmt.bindDouble(4, value.getMaxValue());
        stmt.bindDouble(5, value.getCurrentValue());
        final String _tmp_1;
        // The period enum is stored as text in the nullable type column, through the same
        // converter that stringToEnum reverses on read.
        _tmp_1 = Converters.enumToString(value.getType());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        if (value.getCurrencyCode() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCurrencyCode());
        }
        final int _tmp_2;
        // The boolean is stored as 1 or 0 in an INTEGER NOT NULL column, and the readers map any
        // nonzero value back to true.
        _tmp_2 = value.getIncludeEverything() ? 1 : 0;
        stmt.bindLong(8, _tmp_2);
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Budget>(db) {
      @Override
      public String createQuery() {
        // Rows are matched only by primary key, so the other fields of the Budget passed in have
        // no effect on which row is removed.
        return "DELETE FROM `budget_table` WHERE `budgetId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Budget value) {
        stmt.bindLong(1, value.getBudgetId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Budget>(db) {
      @Override
      public String createQuery() {
        // Overwrites every column of the row whose key equals the budget's id, and parameter 9 is
        // that key. A budget whose id matches no row changes nothing and raises no error.
        return "UPDATE OR ABORT `budget_table` SET `budgetId` = ?,`budgetName` = ?,`budgetTagsNCategories` = ?,`maxValue` = ?,`currentValue` = ?,`type` = ?,`currencyCode` = ?,`includeEverything` = ? WHERE `budgetId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Budget value) {
        // Parameters 1 to 8 use the same order and null handling as the insert binder.
        stmt.bindLong(1, value.getBudgetId());
        if (value.getBudgetName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBudgetName());
        }
        final String _tmp;
        _tmp = Converters.joinValues(value.getTags());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        stmt.bindDouble(4, value.getMaxValue());
        stmt.bindDouble(5, value.getCurrentValue());
        final String _tmp_1;
        _tmp_1 = Converters.enumToString(value.getType());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        if (value.getCurrencyCode() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCurrencyCode());
        }
        final int _tmp_2;
        _tmp_2 = value.getIncludeEverything() ? 1 : 0;
        stmt.bindLong(8, _tmp_2);
        // The WHERE key is the same id bound to parameter 1, so the key column is rewritten with
        // its own value.
        stmt.bindLong(9, value.getBudgetId());
      }
    };
  }

  @Override
  public LiveData<List<Budget>> observeAll() {
    final String _sql = "SELECT * from budget_table";
    // Takes a pooled statement with zero bind arguments; it must be released to go back to the
    // pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The tracker watches budget_table and runs this Callable off the main thread each time it
    // needs a fresh list, then posts the result to the LiveData's observers.
    return db.getInvalidationTracker().createLiveData(new String[]{"budget_table"}, new Callable<List<Budget>>() {
      @Override
      public List<Budget> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false);
        try {
          // Column indexes are looked up by name once per run instead of relying on the column
          // order of SELECT *, and a missing column throws here before any row is read.
          final int _cursorIndexOfBudgetId = CursorUtil.getColumnIndexOrThrow(_cursor, "budgetId");
          final int _cursorIndexOfBudgetName = CursorUtil.getColumnIndexOrThrow(_cursor, "budgetName");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "budgetTagsNCategories");
          final int _cursorIndexOfMaxValue = CursorUtil.getColumnIndexOrThrow(_cursor, "maxValue");
          final int _cursorIndexOfCurrentValue = CursorUtil.getColumnIndexOrThrow(_cursor, "currentValue");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfCurrencyCode = CursorUtil.getColumnIndexOrThrow(_cursor, "currencyCode");
          final int _cursorIndexOfIncludeEverything = CursorUtil.getColumnIndexOrThrow(_cursor, "includeEverything");
          // The list is sized to the row count, so an empty table gives an empty list rather than
          // null.
          final List<Budget> _result = new ArrayList<Budget>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Budget _item;
            _item = new Budget();
            final int _tmpBudgetId;
            _tmpBudgetId = _cursor.getInt(_cursorIndexOfBudgetId);
            _item.setBudgetId(_tmpBudgetId);
            final String _tmpBudgetName;
            _tmpBudgetName = _cursor.getString(_cursorIndexOfBudgetName);
            _item.setBudgetName(_tmpBudgetName);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfTags);
            // The joined tag string is split back into an array, which reverses joinValues from
            // the binders.
            _item.setTags(Converters.splitValues(_tmp));
            final double _tmpMaxValue;
            _tmpMaxValue = _cursor.getDouble(_cursorIndexOfMaxValue);
            _item.setMaxValue(_tmpMaxValue);
            final double _tmpCurrentValue;
            _tmpCurrentValue = _cursor.getDouble(_cursorIndexOfCurrentValue);
            _item.setCurrentValue(_tmpCurrentValue);
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfType);
            _item.setType(Converters.stringToEnum(_tmp_1));
            final String _tmpCurrencyCode;
            _tmpCurrencyCode = _cursor.getString(_cursorIndexOfCurrencyCode);
            _item.setCurrencyCode(_tmpCurrencyCode);
            final boolean _tmpIncludeEverything;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIncludeEverything);
            // Any nonzero stored value becomes true, for example 1 becomes true and 0 becomes
            // false.
            _tmpIncludeEverything = _tmp_2 != 0;
            _item.setIncludeEverything(_tmpIncludeEverything);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on every run, even when reading a row throws, while the statement
          // stays open for the next run.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The same statement is reused on every run, so it goes back to the pool only when the
        // Callable itself is finalized.
        _statement.release();
      }
    });
  }

  @Override
  public void insert(Budget... budgets) {
    // If any insert throws, setTransactionSuccessful is skipped and endTransaction rolls back all
    // of them. For example, inserting two budgets where the second has an id that already exists
    // keeps neither.
    db.beginTransaction();
    try {
      insertionAdapter.insert(budgets);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void update(Budget... budgets) {
    db.beginTransaction();
    try {
      // handleMultiple runs the update statement once for each budget, all inside this one
      // transaction.
      updateAdapter.handleMultiple(budgets);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public Budget[] getAll() {
    final String _sql = "SELECT * from budget_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Unlike observeAll, this runs the query on the caller's thread and returns only when every
    // row has been read.
    final Cursor _cursor = DBUtil.query(db, _statement, false);
    try {
      final int _cursorIndexOfBudgetId = CursorUtil.getColumnIndexOrThrow(_cursor, "budgetId");
      final int _cursorIndexOfBudgetName = CursorUtil.getColumnIndexOrThrow(_cursor, "budgetName");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "budgetTagsNCategories");
      final int _cursorIndexOfMaxValue = CursorUtil.getColumnIndexOrThrow(_cursor, "maxValue");
      final int _cursorIndexOfCurrentValue = CursorUtil.getColumnIndexOrThrow(_cursor, "currentValue");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCurrencyCode = CursorUtil.getColumnIndexOrThrow(_cursor, "currencyCode");
      final int _cursorIndexOfIncludeEverything = CursorUtil.getColumnIndexOrThrow(_cursor, "includeEverything");
      // The array is sized to the row count and filled in cursor order by _index, so an empty
      // table gives a zero-length array.
      final Budget[] _result = new Budget[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
        final Budget _item;
        _item = new Budget();
        final int _tmpBudgetId;
        _tmpBudgetId = _cursor.getInt(_cursorIndexOfBudgetId);
        _item.setBudgetId(_tmpBudgetId);
        final String _tmpBudgetName;
        _tmpBudgetName = _cursor.getString(_cursorIndexOfBudgetName);
        _item.setBudgetName(_tmpBudgetName);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfTags);
        _item.setTags(Converters.splitValues(_tmp));
        final double _tmpMaxValue;
        _tmpMaxValue = _cursor.getDouble(_cursorIndexOfMaxValue);
        _item.setMaxValue(_tmpMaxValue);
        final double _tmpCurrentValue;
        _tmpCurrentValue = _cursor.getDouble(_cursorIndexOfCurrentValue);
        _item.setCurrentValue(_tmpCurrentValue);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfType);
        _item.setType(Converters.stringToEnum(_tmp_1));
        final String _tmpCurrencyCode;
        _tmpCurrencyCode = _cursor.getString(_cursorIndexOfCurrencyCode);
        _item.setCurrencyCode(_tmpCurrencyCode);
        final boolean _tmpIncludeEverything;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIncludeEverything);
        _tmpIncludeEverything = _tmp_2 != 0;
        _item.setIncludeEverything(_tmpIncludeEverything);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is used once here, so it goes back to the pool as soon as the cursor is
      // closed.
      _statement.release();
    }
  }

  @Override
  public void delete(Budget... budgets) {
    db.beginTransaction();
    try {
      // Deletes by id for each budget given, and all the deletes are kept or rolled back together.
      deletionAdapter.handleMultiple(budgets);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }
}
