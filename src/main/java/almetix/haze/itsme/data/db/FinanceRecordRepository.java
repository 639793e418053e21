/*
 * Wraps the finance record DAO for the UI layer. Reads are handed out as LiveData taken directly
 * from the DAO. insert, update and delete are each queued as a new AsyncTask holding only the DAO,
 * so the blocking DAO writes run off the calling thread.
 */
package almetix.haze.itsme.data.db;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import java.util.List;

public class FinanceRecordRepository
{
    private FinanceRecordDao dao;
    private LiveData<List<FinanceRecord>> allRecords;

    FinanceRecordRepository(Application application)
    {
        ItsMeRoomDatabase db = ItsMeRoomDatabase.getDatabase(application);
        dao = db.getFinanceRecordDao();
        // The all-records LiveData is created once, so every caller of getAllRecords shares it.
        // Per-account lists are not cached, and each call to getRecordsByAccount starts a new
        // query.
        allRecords = dao.observeAll();
    }

    LiveData<List<FinanceRecord>> getAllRecords()
    {
        return allRecords;
    }
    LiveData<List<FinanceRecord>> getRecordsByAccount(long accId) { return dao.observeByAccount(accId); }

    public void insert(FinanceRecord record) {
        // AsyncTask.execute runs doInBackground on a background thread, and nothing is reported
        // back. Callers see the change only through an observed LiveData.
        new InsertTask(dao).execute(record);
    }
    public void update(FinanceRecord... records){ new UpdateTask(dao).execute(records); }
    public void delete(FinanceRecord... records){ new DeleteTask(dao).execute(records); }

    /**
     * These task classes are static and hold only the DAO, so a queued task keeps no reference to
     * the repository.
     */
    private static class InsertTask extends AsyncTask<FinanceRecord, Void, Void> {
        private FinanceRecordDao dao;

        InsertTask(FinanceRecordDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(final FinanceRecord... params) {
            // Only the first parameter is inserted. insert always passes exactly one record.
            dao.insert(params[0]);
            return null;
        }
    }
    private static class UpdateTask extends AsyncTask<FinanceRecord, Void, Void> {
        private FinanceRecordDao dao;

        UpdateTask(FinanceRecordDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(final FinanceRecord... params) {
            // The whole varargs array is forwarded, so all records are written in a single DAO
            // transaction.
            dao.update(params);
            return null;
        }
    }
    private static class DeleteTask extends AsyncTask<FinanceRecord, Void, Void> {
        private FinanceRecordDao dao;

        DeleteTask(FinanceRecordDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(final FinanceRecord... params) {
            // All records passed to delete are removed in one DAO transaction, by id.
            dao.delete(params);
            return null;
        }
    }
}
