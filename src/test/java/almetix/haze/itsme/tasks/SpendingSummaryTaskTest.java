/*
 * Drives SpendingSummaryTask on the test thread by calling computeSummary and then publishSummary.
 * Everything the listener receives is flattened into one string: income, expense, the per-day
 * income and expense bins, the range label and each non-zero category slice with its total and
 * percentage. Three cases are covered. The first spans all accounts with currency conversion. The
 * second takes one account with transfers in and out. The third uses a range whose bounds are not
 * exact midnights.
 */
package almetix.haze.itsme.tasks;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import almetix.haze.itsme.AppTestBase;
import almetix.haze.itsme.data.CategoryTotal;
import almetix.haze.itsme.data.CurrencyManager;
import almetix.haze.itsme.data.DateRange;
import almetix.haze.itsme.data.db.Account;
import almetix.haze.itsme.data.db.Category;
import almetix.haze.itsme.data.db.FinanceRecord;

import static almetix.haze.itsme.ui.RecordListFragmentTest.record;
import static org.junit.Assert.assertEquals;

public class SpendingSummaryTaskTest extends AppTestBase {

    /**
     * Midnight of the given January 2021 day in the default time zone. Milliseconds are cleared
     * because Calendar.set leaves them as they were.
     */
    private static Calendar day(int d) {
        Calendar c = Calendar.getInstance();
        c.set(2021, Calendar.JANUARY, d, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static long noon(int d) {
        return day(d).getTimeInMillis() + 12 * 3600_000L;
    }

    /**
     * In these cases accounts 1 and 3 are USD and account 2 is EUR, so only account 2's amounts
     * get converted.
     */
    private static Account account(long id, String currency) {
        Account a = new Account();
        a.setId(id);
        a.setCurrency(currency);
        return a;
    }

    private static Category category(long id, String name) {
        Category c = new Category(name, 0);
        c.setId(id);
        return c;
    }

    /** Runs the summary and returns totals, day bins, range label and the non-empty slices. */
    private static String summarize(DateRange range, long accountId, FinanceRecord... records) {
        StringBuilder out = new StringBuilder();
        SpendingSummaryTask task = new SpendingSummaryTask(range, accountId,
                new Category[]{category(1, "A"), category(2, "B")},
                new Account[]{account(1, "USD"), account(2, "EUR"), account(3, "USD")}, new SummaryListener() {
            public void onSummaryReady(BigDecimal income, BigDecimal expense, double[] incomeByDay, double[] expenseByDay, String label) {
                out.append(income.doubleValue()).append(" ").append(expense.doubleValue()).append(" ")
                        .append(Arrays.toString(incomeByDay)).append(Arrays.toString(expenseByDay)).append(" ").append(label);
            }

            public void onSlicesReady(CategoryTotal[] slices) {
                for (CategoryTotal s : slices)
                    if (s.total != 0) out.append(String.format(Locale.ENGLISH, " %s:%s:%.1f", s.label, s.total, s.percentage));
            }
        });
        task.computeSummary(records);
        // The listener is expected to be called from publishSummary, after computeSummary has
        // filled in the results.
        task.publishSummary(null);
        return out.toString();
    }

    @Test
    public void summaryConvertsBinsSkipsFreeTransfersSlicesAndSplitsTransferSides() {
        HashMap<String, Double> rates = new HashMap<>();
        rates.put("EUR_USD", 2.0);
        CurrencyManager.getInstance().setRates(rates);
        // All accounts, EUR to USD at rate 2: 6 EUR becomes 12 and the 7 EUR income becomes 14.
        // Transfers add nothing except the 1.5 fee, which forms the Transactions slice. Noon of
        // the 9th and of the 13th fall outside the three day bins. Expense is 10 + 12 + 1.5 =
        // 23.5, and B is 12/23.5 = 51.1%. Slices arrive largest first.
        assertEquals("14.0 23.5 [0.0, 0.0, 14.0][10.0, 12.0, 1.5] 10 Jan - 13 Jan B:12.0:51.1 A:10.0:42.6 Transactions:1.5:6.4",
                summarize(new DateRange(day(10), day(13)), -1,
                        record("EXPENSE", 10, 1, -2, 1, 0, 1, noon(10)),
                        record("EXPENSE", 6, 2, -2, 2, 0, 1, noon(11)),
                        record("INCOME", 7, 2, -2, 1, 0, 1, noon(12)),
                        record("TRANSFER", 100, 2, 1, -1, 0, 1, noon(11)),
                        record("TRANSFER", 50, 3, 1, -1, 1.5, 1, noon(12)),
                        record("EXPENSE", 99, 1, -2, 1, 0, 1, noon(9)),
                        record("EXPENSE", 99, 1, -2, 1, 0, 1, noon(13))));

        // For account 1 alone, sending 100, then 50 plus a 1.5 fee, counts as 151.5 spent under
        // Transactions. Receiving 20 at rate 2 counts as 40 income. The transfer between accounts
        // 2 and 3 is ignored. Expense is 10 + 151.5 = 161.5.
        assertEquals("40.0 161.5 [0.0, 40.0, 0.0][110.0, 0.0, 51.5] 10 Jan - 13 Jan Transactions:151.5:93.8 A:10.0:6.2",
                summarize(new DateRange(day(10), day(13)), 1,
                        record("EXPENSE", 10, 1, -2, 1, 0, 1, noon(10)),
                        record("TRANSFER", 100, 2, 1, -1, 0, 0.5, noon(10)),
                        record("TRANSFER", 50, 3, 1, -1, 1.5, 1, noon(12)),
                        record("TRANSFER", 20, 1, 2, -1, 0, 2, noon(11)),
                        record("TRANSFER", 30, 3, 2, -1, 5, 1, noon(11))));

        Calendar start = day(10), end = day(12);
        // A start half a second after midnight and an end at 23:59:59 on the 12th still give three
        // whole-day bins, for the 10th to the 12th. The records at noon plus a few milliseconds
        // land in the 11th and 12th bins.
        start.set(Calendar.MILLISECOND, 500);
        end.set(2021, Calendar.JANUARY, 12, 23, 59, 59);
        assertEquals("0.0 73.0 [0.0, 0.0, 0.0][0.0, 3.0, 70.0] 10 Jan - 12 Jan A:73.0:100.0",
                summarize(new DateRange(start, end), 1,
                        record("EXPENSE", 3, 1, -2, 1, 0, 1, noon(11) + 100),
                        record("EXPENSE", 70, 1, -2, 1, 0, 1, noon(12) + 900)));
    }
}
