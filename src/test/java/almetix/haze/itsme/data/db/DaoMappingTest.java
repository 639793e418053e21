/*
 * Writes rows through each Room DAO and reads them back by direct queries and through LiveData.
 * Each row is compared as one string of all its fields, so a single mismatch shows the whole row.
 * Records, budgets and accounts also go through update and delete. Categories and activities start
 * from seeded rows, seven and six. The test waits for those rows before inserting its own. The
 * expected ids assume that inserts number from 1 in an empty table and from 8 after the seeded
 * categories.
 */
package almetix.haze.itsme.data.db;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import almetix.haze.itsme.AppTestBase;

import static org.junit.Assert.assertEquals;

public class DaoMappingTest extends AppTestBase {

    /**
     * Registers a no-op observer so the LiveData becomes active and loads, polls until its value
     * is non-null, then detaches and returns that value. An empty list still counts as a value,
     * which lets the zero-size checks pass.
     */
    private static <T> T live(LiveData<T> data) {
        Observer<T> observer = value -> { };
        data.observeForever(observer);
        until("live data", () -> data.getValue() != null);
        data.removeObserver(observer);
        return data.getValue();
    }

    /**
     * Wraps a void DAO call as a callable returning null, so off can run it the same way as a
     * query.
     */
    private static void write(Runnable write) {
        off(() -> { write.run(); return null; });
    }

    /**
     * Joins every field into one list string. Tags go through Arrays.toString because an array's
     * own toString prints an identity, not its contents.
     */
    private static String all(FinanceRecord r) {
        return Arrays.asList(r.getId(), r.getCategoryId(), r.getNote(), r.getPrice(), r.getAccountId(), r.getType(), r.getPayedTo(), r.getLocation(),
                r.getTimestamp(), r.getActivityId(), Arrays.toString(r.getTags()), r.getTransactionFrom(), r.getTransactionFee(), r.getExchangeRate()).toString();
    }

    private static String all(Budget b) {
        return Arrays.asList(b.getBudgetId(), b.getBudgetName(), Arrays.toString(b.getTags()), b.getMaxValue(), b.getCurrentValue(), b.getType(),
                b.getCurrencyCode(), b.getIncludeEverything()).toString();
    }

    private static String all(Account a) {
        return Arrays.asList(a.getId(), a.getName(), a.getCurrency(), a.getDescription(), a.getBalance(), a.getInitialBalance()).toString();
    }

    @Test
    public void recordReadsBackAsWritten() {
        FinanceRecordDao dao = db().getFinanceRecordDao();
        FinanceRecord r = new FinanceRecord();
        r.setCategoryId(3);
        r.setNote("note");
        r.setPrice(12.25);
        r.setAccountId(2);
        r.setType(FinanceRecord.RecordType.TRANSFER);
        r.setPayedTo("shop");
        r.setLocation("town");
        r.setTimestamp(1_600_000_000_123L);
        r.setActivityId(9);
        r.setTags(new String[]{"a", "b"});
        r.setTransactionFrom(1);
        r.setTransactionFee(0.5);
        r.setExchangeRate(1.25);
        write(() -> dao.insert(r));
        // The expected id is set by hand to 1, the first id in the empty table, so the comparison
        // matches the stored row.
        r.setId(1);
        assertEquals(all(r), all(off(dao::getAll)[0]));
        assertEquals(all(r), all(live(dao.observeAll()).get(0)));
        // The record is booked on account 2 and names account 1 as its transfer source. It is
        // found under both, so observeByAccount matches either column, while account 3 matches
        // neither.
        assertEquals(all(r), all(live(dao.observeByAccount(2)).get(0)));
        assertEquals(all(r), all(live(dao.observeByAccount(1)).get(0)));
        assertEquals(0, live(dao.observeByAccount(3)).size());

        r.setType(FinanceRecord.RecordType.EXPENSE);
        r.setTags(new String[]{"c"});
        r.setNote("other");
        // update finds the row by the id set above, so type, tags and note change in place and no
        // second row appears.
        write(() -> dao.update(r));
        assertEquals(all(r), all(off(dao::getAll)[0]));
        write(() -> dao.delete(r));
        assertEquals(0, off(dao::getAll).length);
    }

    @Test
    public void budgetAccountCategoryAndActivityReadBackAsWritten() {
        BudgetDao budgets = db().getBudgetDao();
        Budget b = new Budget();
        b.setBudgetName("Rent");
        b.setTags(new String[]{"@3", "rent"});
        b.setMaxValue(250.5);
        b.setCurrentValue(12.5);
        b.setType(Budget.BudgetPeriod.WEEKLY);
        b.setCurrencyCode("EUR");
        b.setIncludeEverything(true);
        write(() -> budgets.insert(b));
        b.setBudgetId(1);
        assertEquals(all(b), all(off(budgets::getAll)[0]));
        assertEquals(all(b), all(live(budgets.observeAll()).get(0)));
        b.setType(Budget.BudgetPeriod.DAILY);
        b.setIncludeEverything(false);
        write(() -> budgets.update(b));
        assertEquals(all(b), all(off(budgets::getAll)[0]));
        write(() -> budgets.delete(b));
        assertEquals(0, off(budgets::getAll).length);

        AccountDao accounts = db().getAccountDao();
        Account[] written = new Account[2];
        for (int i = 0; i < 2; i++) {
            Account a = written[i] = new Account();
            a.setName("Account " + i);
            a.setCurrency(i == 0 ? "EUR" : "USD");
            a.setDescription(i == 0 ? "€" : "$");
            a.setBalance(3.5 + i);
            a.setInitialBalance(10 + i);
            write(() -> accounts.insert(a));
            // Ids 1 and 2 follow insertion order, so getAll()[1] is the second account written.
            a.setId(i + 1);
        }
        assertEquals(all(written[1]), all(off(accounts::getAll)[1]));
        assertEquals(all(written[0]), all(live(accounts.observeAll()).get(0)));
        written[0].setBalance(-2);
        write(() -> accounts.update(written[0]));
        assertEquals(all(written[0]), all(off(accounts::getAll)[0]));
        write(() -> accounts.delete(written[0]));
        // Once the first account is deleted, the remaining one moves to index 0.
        assertEquals(all(written[1]), all(off(accounts::getAll)[0]));

        CategoryDao categories = db().getCategoryDao();
        // The insert waits for the seven seeded categories, which is why the new row is expected
        // to get id 8.
        until("seeded categories", () -> off(categories::getAll).size() == 7);
        write(() -> categories.insert(new Category("Aardvark", 0xff123456)));
        // The assertion relies on getAll ordering by name, so "Aardvark" comes before every seeded
        // category.
        Category first = off(categories::getAll).get(0);
        assertEquals(Arrays.asList(8L, "Aardvark", 0xff123456), Arrays.asList(first.getId(), first.getName(), first.getColor()));
        assertEquals("Aardvark", live(categories.observeAll()).get(0).getName());
        write(categories::deleteAll);
        assertEquals(0, off(categories::getAll).size());

        ActivityDao activities = db().getActivityDao();
        // The six seeded activities must be present first. "Aaa walk" is named so that it reads
        // back at index 0.
        until("seeded activities", () -> live(activities.getActivities()).size() == 6);
        ActivityItem item = new ActivityItem("Aaa walk");
        item.setDescription("park");
        item.setTimestamp(42);
        write(() -> activities.insert(item));
        List<ActivityItem> read = live(activities.getActivities());
        // The expected id is taken from item after the insert, so the row read back must carry
        // whatever id item holds then.
        assertEquals(Arrays.asList(item.getId(), "Aaa walk", "park", 42L),
                Arrays.asList(read.get(0).getId(), read.get(0).getTitle(), read.get(0).getDescription(), read.get(0).getTimestamp()));
    }
}
