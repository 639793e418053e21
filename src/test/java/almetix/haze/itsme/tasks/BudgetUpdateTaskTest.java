/*
 * Inserts two accounts, six records and seven budgets, runs BudgetUpdateTask, then checks each
 * budget's recomputed current value. The budgets differ in period, currency, the
 * include-everything flag and tags. A tag of "@" plus a category id selects that category. Every
 * budget starts at 999, so a value the task did not rewrite would stand out. The single rate given
 * to CurrencyManager is the only conversion data the expected sums rest on.
 */
package almetix.haze.itsme.tasks;

import org.junit.Test;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import almetix.haze.itsme.AppTestBase;
import almetix.haze.itsme.data.CurrencyManager;
import almetix.haze.itsme.data.db.Account;
import almetix.haze.itsme.data.db.Budget;
import almetix.haze.itsme.data.db.FinanceRecord;

import static org.junit.Assert.assertEquals;

public class BudgetUpdateTaskTest extends AppTestBase {

    /**
     * Tags are varargs, so a call without tags stores an empty array.
     */
    public static void record(FinanceRecord.RecordType type, double price, long account, long category, long when, String... tags) {
        FinanceRecord record = new FinanceRecord();
        record.setType(type);
        record.setPrice(price);
        record.setAccountId(account);
        record.setCategoryId(category);
        record.setTimestamp(when);
        record.setTags(tags);
        off(() -> { db().getFinanceRecordDao().insert(record); return null; });
    }

    private static void budget(String name, Budget.BudgetPeriod period, String currency, boolean everything, String... tags) {
        Budget budget = new Budget();
        budget.setBudgetName(name);
        budget.setType(period);
        budget.setCurrencyCode(currency);
        budget.setIncludeEverything(everything);
        budget.setTags(tags);
        budget.setCurrentValue(999);
        off(() -> { db().getBudgetDao().insert(budget); return null; });
    }

    @Test
    public void valuesFollowPeriodsCategoriesTagsAndCurrencies() throws Exception {
        for (String currency : new String[]{"USD", "EUR"}) {
            Account account = new Account();
            account.setName(currency);
            account.setCurrency(currency);
            off(() -> { db().getAccountDao().insert(account); return null; });
        }
        Account[] accounts = off(() -> db().getAccountDao().getAll());
        // The wallet is the USD account and the bank is the EUR one, taken in getAll order. The
        // ids food and general are fixed category ids.
        long wallet = accounts[0].getId(), bank = accounts[1].getId(), food = 5, general = 1;
        HashMap<String, Double> rates = new HashMap<>();
        // Only USD_EUR is given. The expected values count 20 EUR as 40 USD and 10 USD as 5 EUR,
        // so the reverse direction divides by this rate.
        rates.put("USD_EUR", 0.5);
        CurrencyManager.getInstance().setRates(rates);

        Calendar now = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 12);
        FinanceRecord.RecordType expense = FinanceRecord.RecordType.EXPENSE;
        record(expense, 10, wallet, food, now.getTimeInMillis(), "x");
        record(expense, 20, bank, general, now.getTimeInMillis(), "trip", "x");
        record(expense, 7, wallet, food, yesterday.getTimeInMillis());
        // Forty days back lies outside every daily, weekly or monthly window, so only NO_LIMITS
        // budgets count it.
        record(expense, 100, wallet, food, now.getTimeInMillis() - 40 * 86_400_000L);
        // The income and transfer records stay out of every budget, including the
        // include-everything one.
        record(FinanceRecord.RecordType.INCOME, 1000, wallet, food, now.getTimeInMillis());
        record(FinanceRecord.RecordType.TRANSFER, 500, bank, food, now.getTimeInMillis());

        budget("daily", Budget.BudgetPeriod.DAILY, "USD", false, "@" + food);
        budget("weekly", Budget.BudgetPeriod.WEEKLY, "USD", false, "@" + food);
        budget("monthly", Budget.BudgetPeriod.MONTHLY, "USD", false, "@" + food);
        // The 10 record matches both the food category and tag x, yet counts once: 10 + 40 + 7 +
        // 100.
        budget("once each", Budget.BudgetPeriod.NO_LIMITS, "USD", false, "@" + food, "x");
        budget("tags", Budget.BudgetPeriod.MONTHLY, "USD", false, "trip", "x");
        budget("everything", Budget.BudgetPeriod.NO_LIMITS, "EUR", true);
        budget("no match", Budget.BudgetPeriod.YEARLY, "USD", false, "none", "@99");

        // get() waits for the task to finish before the budgets are read back.
        new BudgetUpdateTask().execute(db()).get();

        Map<String, Double> values = new HashMap<>();
        for (Budget b : off(() -> db().getBudgetDao().getAll())) values.put(b.getBudgetName(), b.getCurrentValue());
        // the week runs from Sunday; yesterday 12:00 lies in this week unless today is Sunday, in this month unless today is the 1st
        assertEquals(10, values.get("daily"), 1e-9);
        assertEquals(now.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY ? 17 : 10, values.get("weekly"), 1e-9);
        assertEquals(now.get(Calendar.DAY_OF_MONTH) != 1 ? 17 : 10, values.get("monthly"), 1e-9);
        assertEquals(10 + 40 + 7 + 100, values.get("once each"), 1e-9);
        // The bank record matches by trip and x, and the wallet record by x. The 7 record has no
        // tags, and the 100 record is outside the month.
        assertEquals(10 + 40, values.get("tags"), 1e-9);
        // This budget is kept in EUR. The USD expenses 10, 7 and 100 halve to 5, 3.5 and 50, and
        // the 20 EUR stays as it is.
        assertEquals(5 + 20 + 3.5 + 50, values.get("everything"), 1e-9);
        // The value ends at 0, not the starting 999, so a budget that matches nothing is still
        // rewritten.
        assertEquals(0, values.get("no match"), 1e-9);
    }
}
