/*
 * Turns an array of finance records into per-account balance changes on a background thread, then
 * hands them to AccountUtils on the UI thread. doInBackground passes the records through
 * computeBalances, which sums signed amounts per account ID into a LongSparseArray. onPostExecute
 * then calls applyBalances, which stores the result and notifies the optional listener. The values
 * are changes accumulated from zero, not absolute balances.
 */
package almetix.haze.itsme.tasks;

import android.os.AsyncTask;
import android.util.LongSparseArray;

import almetix.haze.itsme.data.db.AccountUtils;
import almetix.haze.itsme.data.db.FinanceRecord;
import almetix.haze.itsme.data.db.ItsMeRoomDatabase;

import java.math.BigDecimal;

// Computes account balance changes outside the UI thread
public class AccountBalanceTask extends AsyncTask<FinanceRecord[], Void, LongSparseArray<BigDecimal>> {
    /**
     * Optional; when null, the updates are still applied and nothing is notified.
     */
    private final AfterExecuteListener listener;
    private final ItsMeRoomDatabase database;

    public AccountBalanceTask(ItsMeRoomDatabase database, AfterExecuteListener listener) {
        this.listener = listener;
        this.database = database;
    }

    /**
     * Only records[0] is read, so any further arrays passed to execute are ignored. Each account
     * is seeded with zero the first time it is seen. An empty array yields an empty map.
     */
    protected LongSparseArray<BigDecimal> computeBalances( FinanceRecord[] ...records ) {
        LongSparseArray<BigDecimal> updates = new LongSparseArray<>();
        for (FinanceRecord record : records[0]) {
            // A transfer touches two accounts: the source loses price plus fee, and the target
            // gains price times exchange rate. For price 100, fee 2 and rate 0.5, the source
            // changes by -102 and the target by +50.
            if (record.getType() == FinanceRecord.RecordType.TRANSFER) {
                long transactionFrom = record.getTransactionFrom();
                if (updates.indexOfKey(transactionFrom) < 0) {
                    updates.put(transactionFrom, new BigDecimal(0));
                }
                BigDecimal oldValue = updates.get(transactionFrom);
                BigDecimal price = new BigDecimal(record.getTransactionFee()).add(new BigDecimal(record.getPrice()));
                BigDecimal newValue = oldValue.subtract(price);
                updates.put(transactionFrom, newValue);

                long accountId = record.getAccountId();
                if (updates.indexOfKey(accountId) < 0) {
                    updates.put(accountId, new BigDecimal(0));
                }
                //  Add to the transfer account's balance
                oldValue = updates.get(accountId);
                price = new BigDecimal(record.getPrice() * record.getExchangeRate());
                newValue = oldValue.add(price);
                updates.put(accountId, newValue);
            }
            else {
                long id = record.getAccountId();
                if (updates.indexOfKey(id) < 0)
                    updates.put(id, new BigDecimal(0));
                BigDecimal newValue;
                BigDecimal oldValue;
                // Every non-transfer type other than INCOME reduces the account; only INCOME adds.
                if ( record.getType() != FinanceRecord.RecordType.INCOME) {
                    oldValue = updates.get(id);
                    newValue = oldValue.subtract(new BigDecimal(record.getPrice()));
                }
                else {
                    oldValue = updates.get(id);
                    newValue = oldValue.add(new BigDecimal(record.getPrice()));
                }
                updates.put(id, newValue);
            }
        }
        return updates;
    }

    /**
     * Runs on the UI thread through onPostExecute, so the listener fires only after AccountUtils
     * has the updates.
     */
    protected void applyBalances( LongSparseArray<BigDecimal> result ) {
        AccountUtils.setBalanceUpdates(result);
        if (listener != null) {
            listener.onAfterExecute();
        }
    }

    @Override
    protected LongSparseArray<BigDecimal> doInBackground(FinanceRecord[]... records) {
        return computeBalances(records);
    }

    @Override
    protected void onPostExecute(LongSparseArray<BigDecimal> result) {
        applyBalances(result);
    }
}
