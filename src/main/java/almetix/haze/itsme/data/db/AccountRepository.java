/*
 * Wraps the account DAO from the shared ItsMeRoomDatabase. Reads come back as one LiveData list,
 * fetched in the constructor. Each insert, update or delete starts a fresh AsyncTask whose
 * doInBackground hands the accounts to the DAO off the calling thread, so these methods return
 * before the write has happened.
 */
package almetix.haze.itsme.data.db;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * FinanceAccount Repository. This Class has methods to perform actions on database.
 */
public class AccountRepository {

    private AccountDao dao;
    /**
     * Fetched once, so every getAccounts caller observes the same LiveData object.
     */
    private LiveData<List<Account>> accounts;

    public AccountRepository(Application application) {
        ItsMeRoomDatabase db = ItsMeRoomDatabase.getDatabase(application);
        dao = db.getAccountDao();
        accounts = dao.observeAll();
    }

    LiveData<List<Account>> getAccounts() {
        return accounts;
    }

    public void insert(Account account) {
        new InsertAccountTask(dao).execute(account);
    }

    public void update(Account... accounts) {
        new UpdateAccountsTask(dao).execute(accounts);
    }

    public void delete(Account... accounts) {
        new DeleteAccountsTask(dao).execute(accounts);
    }

    /**
     * Static, so the running task keeps no reference to the repository, only to the DAO it was
     * given.
     */
    private static class InsertAccountTask extends AsyncTask<Account, Void, Void> {

        private AccountDao dao;

        InsertAccountTask(AccountDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(final Account... params) {
            // Only the first argument is read; insert always passes exactly one account.
            dao.insert(params[0]);
            return null;
        }
    }

    private static class UpdateAccountsTask extends AsyncTask<Account, Void, Void> {

        private AccountDao dao;

        UpdateAccountsTask(AccountDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(final Account... params) {
            // The whole array goes to the DAO in a single call rather than one call per account.
            dao.update(params);
            return null;
        }
    }

    private static class DeleteAccountsTask extends AsyncTask<Account, Void, Void> {

        private AccountDao dao;

        DeleteAccountsTask(AccountDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(final Account... params) {
            dao.delete(params);
            return null;
        }
    }
}
