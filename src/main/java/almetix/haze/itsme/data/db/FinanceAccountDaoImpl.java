/*
 * Stores Account rows in finance_accounts_table through Room, mapping currency to currencyCode,
 * description to currencySymbol and initial balance to initalBalance. insert, update and delete
 * each open a transaction, run the matching adapter and mark success only if it returns, so a
 * throw leaves no partial write. observeAll gives LiveData that reruns the id-ordered query
 * whenever the table changes. getAll runs the same query once on the caller's thread and returns
 * an array.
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
 * Room implementation of {@link AccountDao} for the finance accounts table.
 */
@SuppressWarnings("unchecked")
public final class FinanceAccountDaoImpl implements AccountDao {
    /**
     * Shared by the adapters, the transactions and both queries.
     */
    private final RoomDatabase database;

    /**
     * Binds an Account into the insert statement; used only by insert.
     */
    private final EntityInsertionAdapter insertionAdapter;

    private final EntityDeletionOrUpdateAdapter deleteAdapter;

    /**
     * Binds an Account into the update statement, matched by id; used only by update.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    public FinanceAccountDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Account>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) binds NULL in place of an id of 0, so an Account with id 0 never
                // writes 0 into the id column, while one with id 7 writes 7.
                return "INSERT OR ABORT INTO `finance_accounts_table`(`id`,`name`,`currencyCode`,`currencySymbol`,`balance`,`initalBalance`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Account value) {
                // Six placeholders in column order; null strings become SQL NULL and both balances
                // are always bound as doubles.
                stmt.bindLong(1, value.getId());
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getCurrency() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getCurrency());
                }
                if (value.getDescription() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getDescription());
                }
                // Balance and initial balance go to separate columns and are not combined here;
                // AccountUtils.formatTotals adds them when totalling.
                stmt.bindDouble(5, value.getBalance());
                stmt.bindDouble(6, value.getInitialBalance());
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<Account>(database) {
            @Override
            public String createQuery() {
                // Only the id is matched, so the other fields of a passed account do not matter
                // and an unknown id deletes nothing.
                return "DELETE FROM `finance_accounts_table` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Account value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Account>(database) {
            @Override
            public String createQuery() {
                // id is set to the same value the WHERE clause matches, so the row keeps its id
                // and only the other five columns change.
                return "UPDATE OR ABORT `finance_accounts_table` SET `id` = ?,`name` = ?,`currencyCode` = ?,`currencySymbol` = ?,`balance` = ?,`initalBalance` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Account value) {
                // Same bindings as the insert, except that id 0 is bound as 0 here, since no
                // nullif wraps this placeholder.
                stmt.bindLong(1, value.getId());
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getCurrency() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getCurrency());
                }
                if (value.getDescription() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getDescription());
                }
                stmt.bindDouble(5, value.getBalance());
                stmt.bindDouble(6, value.getInitialBalance());
                // Position 7 is the WHERE id, the same value as position 1.
                stmt.bindLong(7, value.getId());
            }
        };
    }

    @Override
    public LiveData<List<Account>> observeAll() {
        // Acquired once per observeAll call and reused by every rerun of call() below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from finance_accounts_table ORDER BY id ASC", 0);
        // The tracker reruns call() after any write to finance_accounts_table, so inserts, updates
        // and deletes through this DAO reach observers as a fresh list.
        return database.getInvalidationTracker().createLiveData(new String[]{
                "finance_accounts_table"}, new Callable<List<Account>>() {
            @Override
            public List<Account> call() throws Exception {
                // The query runs again each time the tracker calls back, so each emitted list
                // reflects the table at that moment.
                final Cursor _cursor = DBUtil.query(database, _statement, false);
                try {
                    // Column positions are looked up by name once per run; a missing column throws
                    // before any row is read.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currencyCode");
                    final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "currencySymbol");
                    final int _cursorIndexOfBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "balance");
                    final int _cursorIndexOfInitialBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "initalBalance");
                    // Presized to the row count; rows are added in id order.
                    final List<Account> _result = new ArrayList<Account>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Account _item;
                        // Each row builds a new Account through its no-argument constructor and
                        // setters.
                        _item = new Account();
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        _item.setName(_tmpName);
                        final String _tmpCurrency;
                        _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
                        _item.setCurrency(_tmpCurrency);
                        final String _tmpDescription;
                        // The currencySymbol column fills description, mirroring position 4 in the
                        // bindings.
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        _item.setDescription(_tmpDescription);
                        final double _tmpBalance;
                        _tmpBalance = _cursor.getDouble(_cursorIndexOfBalance);
                        _item.setBalance(_tmpBalance);
                        final double _tmpInitialBalance;
                        _tmpInitialBalance = _cursor.getDouble(_cursorIndexOfInitialBalance);
                        _item.setInitialBalance(_tmpInitialBalance);
                        _result.add(_item);
                    }
                    // Returned to the tracker, which posts it to the LiveData's observers.
                    return _result;
                } finally {
                    // The cursor is closed on each run, while the statement stays for the next
                    // one.
                    _cursor.close();
                }
            }

            // call() uses _statement on every run, so release() on it is deferred to finalize rather
            // than placed in call()'s finally as getAll does.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public void insert(Account account) {
        // beginTransaction() comes before try and endTransaction() sits in finally, so it runs even when the adapter throws;
        // setTransactionSuccessful() is reached only when the adapter call returns normally.
        database.beginTransaction();
        try {
            insertionAdapter.insert(account);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void update(Account... accounts) {
        database.beginTransaction();
        try {
            // All accounts share one transaction, so a throw on any of them skips setTransactionSuccessful() for the
            // whole batch.
            updateAdapter.handleMultiple(accounts);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void delete(Account... accounts) {
        // As in update, every account is removed in one transaction, so a throw part way leaves
        // none of them deleted.
        database.beginTransaction();
        try {
            deleteAdapter.handleMultiple(accounts);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Blocks the calling thread for the query, unlike observeAll, and returns a snapshot that
     * later writes do not change.
     */
    @Override
    public Account[] getAll() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from finance_accounts_table ORDER BY id ASC", 0);
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        // Same column lookups as observeAll; a missing column throws into the finally below.
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currencyCode");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "currencySymbol");
            final int _cursorIndexOfBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "balance");
            final int _cursorIndexOfInitialBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "initalBalance");
            // Sized by the cursor's row count, so an empty table yields an empty array, not null.
            final Account[] _result = new Account[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                final Account _item;
                _item = new Account();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final String _tmpCurrency;
                _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
                _item.setCurrency(_tmpCurrency);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _item.setDescription(_tmpDescription);
                final double _tmpBalance;
                _tmpBalance = _cursor.getDouble(_cursorIndexOfBalance);
                _item.setBalance(_tmpBalance);
                final double _tmpInitialBalance;
                _tmpInitialBalance = _cursor.getDouble(_cursorIndexOfInitialBalance);
                _item.setInitialBalance(_tmpInitialBalance);
                // _index counts up from 0 once per row, so every slot is filled in id order when
                // the loop ends.
                _result[_index] = _item;
                _index ++;
            }
            return _result;
        } finally {
            // The cursor is closed before release() on the statement, and both run even if reading a row
            // throws.
            _cursor.close();
            _statement.release();
        }
    }
}
