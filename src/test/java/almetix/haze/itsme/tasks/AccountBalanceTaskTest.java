/*
 * Checks that stored account balances follow the saved records and return to zero once every
 * record is deleted. Both checks poll, because the balances change after the database writes.
 */
package almetix.haze.itsme.tasks;

import org.junit.Test;

import almetix.haze.itsme.AppTestBase;
import almetix.haze.itsme.data.db.Account;
import almetix.haze.itsme.data.db.FinanceRecord;
import almetix.haze.itsme.ui.FinanceFragmentTest;

import static almetix.haze.itsme.ui.RecordListFragmentTest.record;
import static almetix.haze.itsme.ui.RecordListFragmentTest.save;
import static org.junit.Assert.assertEquals;

public class AccountBalanceTaskTest extends AppTestBase {

    private static String balances() {
        Account[] accounts = off(() -> db().getAccountDao().getAll());
        return accounts[0].getBalance() + " " + accounts[1].getBalance();
    }

    @Test
    public void storedBalancesFollowTheRecords() {
        FinanceFragmentTest.startMain();
        long now = System.currentTimeMillis();
        save(record("EXPENSE", 30, 1, -2, 1, 0, 1, now),
                record("INCOME", 100, 2, -2, 1, 0, 1, now),
                record("TRANSFER", 50, 1, 2, -1, 2, 0.5, now));
        // Account 1 has the 30 expense and receives the 50 transfer at rate 0.5, giving -30 + 25 =
        // -5. Account 2 has 100 income minus the 50 sent and the 2 fee, giving 48.
        until("balances", () -> balances().equals("-5.0 48.0"));

        FinanceRecord[] records = off(() -> db().getFinanceRecordDao().getAll());
        off(() -> {
            db().getFinanceRecordDao().delete(records);
            return null;
        });
        // Deleting all the records must bring both balances back to exactly zero.
        until("balances reset", () -> balances().equals("0.0 0.0"));
    }
}
