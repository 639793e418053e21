/*
 * Implements FinanceRecordDao against a Room database over finance_record_table. The constructor
 * prepares insert, delete, update and delete-all statements. insert, update and delete each run
 * one adapter inside a transaction that commits only if the adapter returns. The three reads run a
 * SELECT and copy every row column by column into a new FinanceRecord. Tags pass through
 * Converters.joinValues when written and Converters.splitValues when read, so the two must agree
 * on one string form. The two observed queries return LiveData, newest timestamp first, that
 * reruns after finance_record_table changes; getAll returns an array in no guaranteed order.
 */
package almetix.haze.itsme.data.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FinanceRecordDaoImpl implements FinanceRecordDao {
  private final androidx.room.RoomDatabase __db;

  // Holds the insert statement, compiled once and reused. Its bind method below fills it for one
  // record per execution.
  private final androidx.room.EntityInsertionAdapter __insertionAdapterOfFinanceRecord;

  private final EntityDeletionOrUpdateAdapter __deleteAdapterOfFinanceRecord;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfFinanceRecord;

  private final androidx.room.SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Every adapter and shared statement is tied to the database passed in here.
  public FinanceRecordDaoImpl(androidx.room.RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFinanceRecord = new androidx.room.EntityInsertionAdapter<FinanceRecord>(__db) {
      @Override
      public String createQuery() {
        // Lists fourteen columns in field order. nullif(?, 0) stores NULL in place of an id of 0,
        // so a record never given an id is not stored under key 0. OR ABORT makes a constraint
        // conflict throw, which rolls back the calling transaction.
        return "INSERT OR ABORT INTO `finance_record_table`(`id`,`categoryId`,`note`,`price`,`accountId`,`typeString`,`payedTo`,`location`,`timestamp`,`activityId`,`tags`,`transactionFrom`,`transactionFee`,`exchangeRate`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, FinanceRecord value) {
        // Parameter numbers must match the column list: 1 id, 2 categoryId, 3 note, 4 price, 5
        // accountId, 6 typeString, 7 payedTo, 8 location, 9 timestamp, 10 activityId, 11 tags, 12
        // transactionFrom, 13 transactionFee, 14 exchangeRate.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCategoryId());
        // String fields are checked for null because the setters accept null even though the
        // defaults are non-null. A null becomes SQL NULL.
        if (value.getNote() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNote());
        }
        // Primitive doubles and longs have no null case and are bound directly.
        stmt.bindDouble(4, value.getPrice());
        stmt.bindLong(5, value.getAccountId());
        if (value.getTypeString() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTypeString());
        }
        if (value.getPayedTo() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPayedTo());
        }
        if (value.getLocation() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLocation());
        }
        stmt.bindLong(9, value.getTimestamp());
        stmt.bindLong(10, value.getActivityId());
        final String _tmp;
        // Converters.joinValues turns the tag array into one column value. If it returns null, the
        // column gets NULL.
        _tmp = Converters.joinValues(value.getTags());
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp);
        }
        stmt.bindLong(12, value.getTransactionFrom());
        stmt.bindDouble(13, value.getTransactionFee());
        stmt.bindDouble(14, value.getExchangeRate());
      }
    };
    // Deletion binds only the id, so the other fields of the passed record need not match the
    // stored row.
    this.__deleteAdapterOfFinanceRecord = new EntityDeletionOrUpdateAdapter<FinanceRecord>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `finance_record_table` WHERE `id` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, FinanceRecord value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // The update adapter repeats the insert bindings and adds the id once more for the WHERE
    // clause.
    this.__updateAdapterOfFinanceRecord = new EntityDeletionOrUpdateAdapter<FinanceRecord>(__db) {
      @Override
      public String createQuery() {
        // Overwrites all fourteen columns of the row whose id equals the record's id. Because the
        // id is written back to itself, an update never changes a key, and a record with no
        // matching row changes nothing and raises no error.
        return "UPDATE OR ABORT `finance_record_table` SET `id` = ?,`categoryId` = ?,`note` = ?,`price` = ?,`accountId` = ?,`typeString` = ?,`payedTo` = ?,`location` = ?,`timestamp` = ?,`activityId` = ?,`tags` = ?,`transactionFrom` = ?,`transactionFee` = ?,`exchangeRate` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, FinanceRecord value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCategoryId());
        if (value.getNote() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNote());
        }
        stmt.bindDouble(4, value.getPrice());
        stmt.bindLong(5, value.getAccountId());
        if (value.getTypeString() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTypeString());
        }
        if (value.getPayedTo() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPayedTo());
        }
        if (value.getLocation() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLocation());
        }
        stmt.bindLong(9, value.getTimestamp());
        stmt.bindLong(10, value.getActivityId());
        final String _tmp;
        _tmp = Converters.joinValues(value.getTags());
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp);
        }
        stmt.bindLong(12, value.getTransactionFrom());
        stmt.bindDouble(13, value.getTransactionFee());
        stmt.bindDouble(14, value.getExchangeRate());
        // Parameter 15 feeds the WHERE clause with the same id as parameter 1. For a record with
        // id 42, both hold 42.
        stmt.bindLong(15, value.getId());
      }
    };
    // A shared statement for emptying the table. With no WHERE clause it removes every row.
    this.__preparedStmtOfDeleteAll = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM finance_record_table";
        return _query;
      }
    };
  }

  @Override
  public LiveData<List<FinanceRecord>> observeAll() {
    // The query is pooled with no arguments. It must outlive this method because the LiveData
    // reruns it, so it is released only in the Callable's finalize.
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire("SELECT * from finance_record_table ORDER BY timestamp DESC", 0);
    // Watching finance_record_table means any insert, update or delete through this DAO
    // invalidates the query. While the LiveData has active observers, the Callable then runs again
    // and delivers a fresh list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"finance_record_table"}, new Callable<List<FinanceRecord>>() {
      @Override
      public List<FinanceRecord> call() {
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false);
        try {
          // Column indexes are resolved once per run, not per row. getColumnIndexOrThrow throws if
          // the result lacks a column, so a schema mismatch fails here rather than reading the
          // wrong column.
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCategoryId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
          final int _cursorIndexOfNote = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "note");
          final int _cursorIndexOfPrice = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "price");
          final int _cursorIndexOfAccountId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfTypeString = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "typeString");
          final int _cursorIndexOfPayedTo = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "payedTo");
          final int _cursorIndexOfLocation = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "location");
          final int _cursorIndexOfTimestamp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfActivityId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "activityId");
          final int _cursorIndexOfTags = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfTransactionFrom = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "transactionFrom");
          final int _cursorIndexOfTransactionFee = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "transactionFee");
          final int _cursorIndexOfExchangeRate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "exchangeRate");
          // The list is presized to the row count. With no rows the loop never runs, and an empty
          // list is returned, not null.
          final List<FinanceRecord> _result = new ArrayList<FinanceRecord>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FinanceRecord _item;
            final String _tmpNote;
            // Whatever getString returns for a NULL column is passed to the setter as is and
            // replaces the field's non-null default.
            _tmpNote = _cursor.getString(_cursorIndexOfNote);
            final double _tmpPrice;
            _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
            final long _tmpAccountId;
            _tmpAccountId = _cursor.getLong(_cursorIndexOfAccountId);
            final String _tmpTypeString;
            _tmpTypeString = _cursor.getString(_cursorIndexOfTypeString);
            final String _tmpPayedTo;
            _tmpPayedTo = _cursor.getString(_cursorIndexOfPayedTo);
            final String _tmpLocation;
            _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
            // The record is built with its no-argument constructor and filled entirely through
            // setters, so each default is overwritten by the row's value.
            _item = new FinanceRecord();
            _item.setNote(_tmpNote);
            _item.setPrice(_tmpPrice);
            _item.setAccountId(_tmpAccountId);
            _item.setTypeString(_tmpTypeString);
            _item.setPayedTo(_tmpPayedTo);
            _item.setLocation(_tmpLocation);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final long _tmpCategoryId;
            _tmpCategoryId = _cursor.getLong(_cursorIndexOfCategoryId);
            _item.setCategoryId(_tmpCategoryId);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            _item.setTimestamp(_tmpTimestamp);
            final long _tmpActivityId;
            _tmpActivityId = _cursor.getLong(_cursorIndexOfActivityId);
            _item.setActivityId(_tmpActivityId);
            final String[] _tmpTags;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfTags);
            // Converters.splitValues turns the stored tag string back into an array, the reverse
            // of the joinValues call in the bind methods.
            _tmpTags = Converters.splitValues(_tmp);
            _item.setTags(_tmpTags);
            final long _tmpTransactionFrom;
            _tmpTransactionFrom = _cursor.getLong(_cursorIndexOfTransactionFrom);
            _item.setTransactionFrom(_tmpTransactionFrom);
            final double _tmpTransactionFee;
            _tmpTransactionFee = _cursor.getDouble(_cursorIndexOfTransactionFee);
            _item.setTransactionFee(_tmpTransactionFee);
            final double _tmpExchangeRate;
            _tmpExchangeRate = _cursor.getDouble(_cursorIndexOfExchangeRate);
            _item.setExchangeRate(_tmpExchangeRate);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The statement stays acquired for later reruns.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled statement once the Callable is collected, which ties its lifetime to
        // the LiveData holding the Callable.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<FinanceRecord>> observeByAccount(long accountId) {
    // Both placeholders receive the same id. A record with accountId 3 and transactionFrom 7
    // therefore shows up in both observeByAccount(3) and observeByAccount(7).
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire("SELECT * from finance_record_table where accountId=? OR transactionFrom=? ORDER BY timestamp DESC", 2);
    int _argIndex = 1;
    // Arguments are bound once, before the LiveData exists, so every rerun uses this id. A
    // different account needs a new call to this method.
    _statement.bindLong(_argIndex, accountId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, accountId);
    // Invalidation works per table, so a change to any row in finance_record_table reruns this
    // query, even a row of another account.
    return __db.getInvalidationTracker().createLiveData(new String[]{"finance_record_table"}, new Callable<List<FinanceRecord>>() {
      @Override
      public List<FinanceRecord> call() {
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false);
        try {
          // The row mapping matches observeAll column for column. A field added to FinanceRecord
          // must be read here, in observeAll and in getAll, and bound in both the insert and
          // update adapters.
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCategoryId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
          final int _cursorIndexOfNote = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "note");
          final int _cursorIndexOfPrice = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "price");
          final int _cursorIndexOfAccountId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfTypeString = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "typeString");
          final int _cursorIndexOfPayedTo = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "payedTo");
          final int _cursorIndexOfLocation = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "location");
          final int _cursorIndexOfTimestamp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfActivityId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "activityId");
          final int _cursorIndexOfTags = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfTransactionFrom = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "transactionFrom");
          final int _cursorIndexOfTransactionFee = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "transactionFee");
          final int _cursorIndexOfExchangeRate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "exchangeRate");
          final List<FinanceRecord> _result = new ArrayList<FinanceRecord>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FinanceRecord _item;
            final String _tmpNote;
            _tmpNote = _cursor.getString(_cursorIndexOfNote);
            final double _tmpPrice;
            _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
            final long _tmpAccountId;
            _tmpAccountId = _cursor.getLong(_cursorIndexOfAccountId);
            final String _tmpTypeString;
            _tmpTypeString = _cursor.getString(_cursorIndexOfTypeString);
            final String _tmpPayedTo;
            _tmpPayedTo = _cursor.getString(_cursorIndexOfPayedTo);
            final String _tmpLocation;
            _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
            _item = new FinanceRecord();
            _item.setNote(_tmpNote);
            _item.setPrice(_tmpPrice);
            _item.setAccountId(_tmpAccountId);
            _item.setTypeString(_tmpTypeString);
            _item.setPayedTo(_tmpPayedTo);
            _item.setLocation(_tmpLocation);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final long _tmpCategoryId;
            _tmpCategoryId = _cursor.getLong(_cursorIndexOfCategoryId);
            _item.setCategoryId(_tmpCategoryId);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            _item.setTimestamp(_tmpTimestamp);
            final long _tmpActivityId;
            _tmpActivityId = _cursor.getLong(_cursorIndexOfActivityId);
            _item.setActivityId(_tmpActivityId);
            final String[] _tmpTags;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfTags);
            _tmpTags = Converters.splitValues(_tmp);
            _item.setTags(_tmpTags);
            final long _tmpTransactionFrom;
            _tmpTransactionFrom = _cursor.getLong(_cursorIndexOfTransactionFrom);
            _item.setTransactionFrom(_tmpTransactionFrom);
            final double _tmpTransactionFee;
            _tmpTransactionFee = _cursor.getDouble(_cursorIndexOfTransactionFee);
            _item.setTransactionFee(_tmpTransactionFee);
            final double _tmpExchangeRate;
            _tmpExchangeRate = _cursor.getDouble(_cursorIndexOfExchangeRate);
            _item.setExchangeRate(_tmpExchangeRate);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void insert(FinanceRecord financeRecord) {
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction undoes the
    // insert.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFinanceRecord.insert(financeRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(FinanceRecord... financeRecords) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the update once per record inside this one transaction, so an
      // exception on any record also undoes the updates already applied to the others.
      __updateAdapterOfFinanceRecord.handleMultiple(financeRecords);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(FinanceRecord... financeRecords) {
    __db.beginTransaction();
    try {
      // Each record is deleted by id within one transaction. As with update, a failure part way
      // undoes the deletes already run.
      __deleteAdapterOfFinanceRecord.handleMultiple(financeRecords);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public FinanceRecord[] getAll() {
    // Unlike the observed queries this has no ORDER BY, and it runs synchronously on the calling
    // thread.
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire("SELECT * from finance_record_table", 0);
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCategoryId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
      final int _cursorIndexOfNote = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfPrice = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfAccountId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
      final int _cursorIndexOfTypeString = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "typeString");
      final int _cursorIndexOfPayedTo = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "payedTo");
      final int _cursorIndexOfLocation = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfTimestamp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfActivityId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "activityId");
      final int _cursorIndexOfTags = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfTransactionFrom = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "transactionFrom");
      final int _cursorIndexOfTransactionFee = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "transactionFee");
      final int _cursorIndexOfExchangeRate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "exchangeRate");
      // The array is sized to the row count and filled through _index, which advances once per row
      // and so ends equal to the array length.
      final FinanceRecord[] _result = new FinanceRecord[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final FinanceRecord _item;
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        final double _tmpPrice;
        _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
        final long _tmpAccountId;
        _tmpAccountId = _cursor.getLong(_cursorIndexOfAccountId);
        final String _tmpTypeString;
        _tmpTypeString = _cursor.getString(_cursorIndexOfTypeString);
        final String _tmpPayedTo;
        _tmpPayedTo = _cursor.getString(_cursorIndexOfPayedTo);
        final String _tmpLocation;
        _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        _item = new FinanceRecord();
        _item.setNote(_tmpNote);
        _item.setPrice(_tmpPrice);
        _item.setAccountId(_tmpAccountId);
        _item.setTypeString(_tmpTypeString);
        _item.setPayedTo(_tmpPayedTo);
        _item.setLocation(_tmpLocation);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpCategoryId;
        _tmpCategoryId = _cursor.getLong(_cursorIndexOfCategoryId);
        _item.setCategoryId(_tmpCategoryId);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        final long _tmpActivityId;
        _tmpActivityId = _cursor.getLong(_cursorIndexOfActivityId);
        _item.setActivityId(_tmpActivityId);
        final String[] _tmpTags;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfTags);
        _tmpTags = Converters.splitValues(_tmp);
        _item.setTags(_tmpTags);
        final long _tmpTransactionFrom;
        _tmpTransactionFrom = _cursor.getLong(_cursorIndexOfTransactionFrom);
        _item.setTransactionFrom(_tmpTransactionFrom);
        final double _tmpTransactionFee;
        _tmpTransactionFee = _cursor.getDouble(_cursorIndexOfTransactionFee);
        _item.setTransactionFee(_tmpTransactionFee);
        final double _tmpExchangeRate;
        _tmpExchangeRate = _cursor.getDouble(_cursorIndexOfExchangeRate);
        _item.setExchangeRate(_tmpExchangeRate);
        _result[_index] = _item;
        _index++;
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is released at once, since no LiveData keeps this query.
      _statement.release();
    }
  }
}
