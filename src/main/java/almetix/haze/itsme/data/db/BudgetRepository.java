/*
 * Sits between the view model and BudgetDao. It gets the DAO from the Room database, keeps the
 * single LiveData list from observeAll, and hands each write to an AsyncTask so the DAO's blocking
 * transaction runs off the calling thread. Write methods return at once, and observers of the list
 * see a change after the background task commits.
 */
package almetix.haze.itsme.data.db;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import java.util.List;

public class BudgetRepository {

    private BudgetDao dao;
    /**
     * Created once in the constructor, so every caller of getAllBudgets shares the same LiveData.
     */
    private LiveData<List<Budget>> allBudgets;

    BudgetRepository(Application application)
    {
        ItsMeRoomDatabase db = ItsMeRoomDatabase.getDatabase(application);
        dao = db.getBudgetDao();
        allBudgets = dao.observeAll();
    }

    LiveData<List<Budget>> getAllBudgets()
    {
        return allBudgets;
    }

    public void insert(Budget b)
    {
        // Only one budget is passed in, so the task reads it back as params[0].
        new InsertTask(dao).execute(b);
    }

    public void update(Budget... b)
    {
        // The whole array goes to the task, and the DAO updates all the budgets in one
        // transaction.
        new UpdateTask(dao).execute(b);
    }

    public void delete(Budget... b) {
        new DeleteTask(dao).execute(b);
    }

    private static class InsertTask extends AsyncTask<Budget, Void, Void>
    {
        private BudgetDao dao;

        InsertTask(BudgetDao dao){this.dao = dao;}

        @Override
        protected Void doInBackground(final Budget... params) {
            dao.insert(params[0]);
            return null;
        }
    }

    private static class UpdateTask extends AsyncTask<Budget, Void, Void> {
        private BudgetDao dao;

        UpdateTask(BudgetDao dao){this.dao = dao;}

        @Override
        protected Void doInBackground(final Budget... params) {
            // Forwards every budget passed to execute, not only the first.
            dao.update(params);
            return null;
        }
    }

    private static class DeleteTask extends AsyncTask<Budget, Void, Void> {
        private BudgetDao dao;

        DeleteTask(BudgetDao dao){this.dao = dao;}

        @Override
        protected Void doInBackground(final Budget... params) {
            dao.delete(params);
            return null;
        }
    }

}
