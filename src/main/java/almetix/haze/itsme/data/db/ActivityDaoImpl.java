/*
 * Stores activities in activities_table through Room. insert binds one item into an INSERT OR
 * ABORT statement and deleteAll runs a reused DELETE statement; each commits only when its
 * statement finishes without throwing. getActivities returns LiveData whose query the invalidation
 * tracker reruns whenever activities_table changes, yielding the rows sorted by title and rebuilt
 * into ActivityItem objects.
 */
package almetix.haze.itsme.data.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room implementation of {@link ActivityDao}.
 */
@SuppressWarnings("unchecked")
public final class ActivityDaoImpl implements ActivityDao {
    private final RoomDatabase database;

    /**
     * Binds columns in the order id, title, description, timestamp, matching the placeholders of
     * its query.
     */
    private final EntityInsertionAdapter insertionAdapter;

    private final SharedSQLiteStatement deleteAllStatement;

    public ActivityDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<ActivityItem>(database) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation, such as a duplicate key, fail the
                // statement with an exception rather than replace or skip the row.
                return "INSERT OR ABORT INTO `activities_table`(`id`,`title`,`description`,`timestamp`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ActivityItem value) {
                // The id is bound as is, so an item with id 0 writes 0, unlike the account insert,
                // which turns 0 into NULL.
                stmt.bindLong(1, value.getId());
                // A null title or description becomes SQL NULL; the id and timestamp are
                // primitives and are always bound.
                if (value.getTitle() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTitle());
                }
                if (value.getDescription() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getDescription());
                }
                stmt.bindLong(4, value.getTimestamp());
            }
        };
        // One compiled DELETE statement is shared across deleteAll calls through acquire and
        // release.
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM activities_table";
            }
        };
    }

    @Override
    public void deleteAll() {
        // The statement is obtained before beginTransaction() and handed back through release in finally after
        // endTransaction(), so it is returned even when execution throws.
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public void insert(ActivityItem activityItem) {
        // endTransaction() in finally runs whether or not the adapter throws; setTransactionSuccessful() runs only when the adapter
        // returns normally.
        database.beginTransaction();
        try {
            insertionAdapter.insert(activityItem);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public LiveData<List<ActivityItem>> getActivities() {
        // No bind arguments; the same query object serves every rerun of call().
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from activities_table ORDER BY title ASC", 0);
        // The tracker reruns call() after any write that touches activities_table, and the
        // LiveData delivers the fresh list to observers.
        return database.getInvalidationTracker().createLiveData(new String[]{
                "activities_table"}, new Callable<List<ActivityItem>>() {
            @Override
            public List<ActivityItem> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    // Presized to the row count so the list does not grow while rows are added.
                    final List<ActivityItem> _result = new ArrayList<ActivityItem>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final ActivityItem _item;
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        // The constructor takes the next idCounter value, which setId then
                        // replaces with the stored id, so reading rows still advances the counter.
                        _item = new ActivityItem(_tmpTitle);
                        final int _tmpId;
                        // Ids are read as int, matching ActivityItem's int id field.
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final String _tmpDescription;
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        _item.setDescription(_tmpDescription);
                        final long _tmpTimestamp;
                        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        _item.setTimestamp(_tmpTimestamp);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing in finally frees the cursor even when a column lookup or row read
                    // throws.
                    _cursor.close();
                }
            }

            // call() reuses _statement on every run, so release() on it waits for finalize instead of
            // running in call()'s finally.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
