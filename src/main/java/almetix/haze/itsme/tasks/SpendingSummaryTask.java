/*
 * Builds a spending summary over a date range for one account or, when the account ID is negative,
 * for all accounts converted to the primary currency. The constructor prepares one CategoryTotal
 * slice per category plus a final slice for transfers. computeSummary runs from doInBackground on
 * the first records array. It fixes the range, fills per-day income and expense bins, and stores
 * totals and per-category sums in fields. publishSummary then hands those fields to the
 * SummaryListener on the UI thread, so it depends on computeSummary having run first.
 */
package almetix.haze.itsme.tasks;

import android.graphics.Color;
import android.os.AsyncTask;
import android.util.LongSparseArray;

import almetix.haze.itsme.data.CategoryTotal;
import almetix.haze.itsme.data.CurrencyManager;
import almetix.haze.itsme.data.DateRange;
import almetix.haze.itsme.data.db.Account;
import almetix.haze.itsme.data.db.Category;
import almetix.haze.itsme.data.db.FinanceRecord;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

// Generates summaries of spending habits in a given date range
public class SpendingSummaryTask extends AsyncTask<FinanceRecord[], Void, Void> {
    private String rangeLabel;
    private BigDecimal totalIncome;
    private BigDecimal totalExpense;
    /**
     * One entry per day bin, counted from the range start; index 0 is the start day.
     */
    private double[] incomeByDay;
    private double[] expenseByDay;

    private final long accountId;
    private final Category[] categories;
    private final DateRange range;
    private final Account[] accounts;
    private final SummaryListener listener;
    /**
     * Null when no categories are given; in that case no slices are computed or published.
     */
    private CategoryTotal[] slices;

    public SpendingSummaryTask(DateRange range, long accountId, Category[] categories, Account[] accounts, SummaryListener listener) {
        this.rangeLabel = "";
        this.range = range;
        this.accountId = accountId;
        this.categories = categories;
        this.listener = listener;
        this.accounts = accounts;

        if (categories != null) {
            slices = new CategoryTotal[categories.length + 1];
            //  One slice per category plus one for transfers, all starting at zero
            for (int i = 0; i < categories.length; ++i) {
                slices[i] = new CategoryTotal(categories[i].getColor(), categories[i].getName(), 0.0, 0.0);
            }
            // The last slice collects transfer amounts, filled later from the category total under
            // key -5.
            slices[slices.length - 1] = new CategoryTotal(Color.GRAY, "Transactions", 0.0, 0.0);
        }
    }

    protected Void computeSummary(FinanceRecord[] ...all) {
        Calendar start;
        Calendar end;

        // For a fixed range the start is cloned because its milliseconds are zeroed below; the end
        // is used as given.
        if (range.isRange()) {
            start = (Calendar) range.getStart().clone();
            end = range.getEnd();
        }
        else {
            start = Calendar.getInstance();
            end = Calendar.getInstance();
            // Without a fixed range, the span always includes the current moment. It is stretched
            // to the earliest and latest record timestamps, then widened by one second on each
            // side.
            long min = System.currentTimeMillis();
            long max = System.currentTimeMillis();

            for (FinanceRecord record : all[0]) {
                min = Math.min(min, record.getTimestamp());
                max = Math.max(max, record.getTimestamp());
            }
            min -= 1000;
            max += 1000;

            // A getDays value of -1 covers all records. The start is midnight of the earliest day,
            // and the end is 23:59:59 of the latest day plus one day. With records on the 3rd and
            // 5th, the span is 3 days 23:59:59, and toDays gives 3 bins. Any other value covers
            // the last getDays days ending now.
            if (range.getDays() == -1) {
                start.setTimeInMillis(min);
                start.set( start.get(Calendar.YEAR), start.get(Calendar.MONTH),
                        start.get(Calendar.DAY_OF_MONTH), 0, 0, 0 );
                end.setTimeInMillis(max);
                end.set( end.get(Calendar.YEAR), end.get(Calendar.MONTH),
                        end.get(Calendar.DAY_OF_MONTH), 23, 59, 59 );
                end.add(Calendar.DAY_OF_MONTH, 1);
            }
            else {
                start.add(Calendar.DAY_OF_MONTH, -range.getDays());
            }
        }

        // Days and bins compare whole seconds, so a record's day does not hang on milliseconds.
        start.set(Calendar.MILLISECOND, 0);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM");
        rangeLabel = dateFormat.format(start.getTime()) + " - " + dateFormat.format(end.getTime());

        // A fixed range gets a bin for each day it reaches, its last one included; otherwise toDays
        // truncates, so a partial day does not add a bin.
        int days = (int) TimeUnit.MILLISECONDS.toDays(end.getTimeInMillis() - start.getTimeInMillis()
                + (range.isRange() ? TimeUnit.DAYS.toMillis(1) - 1 : 0));
        incomeByDay = new double[ days ];
        expenseByDay = new double[ days ];
        totalIncome = new BigDecimal(0);
        totalExpense = new BigDecimal(0);
        LongSparseArray<String> accountCurrencies = new LongSparseArray<>();

        // Build an array of currencies used by accounts.
        if (accountId < 0) {
            for (Account account : accounts) {
                accountCurrencies.put(account.getId(), account.getCurrency());
            }
        }

        LongSparseArray<BigDecimal> categoryTotals = new LongSparseArray<>();

        //  Totals per category ID, with -5 holding the transfer total
        if (categories != null) {
            for (Category category : categories) {
                categoryTotals.put(category.getId(), new BigDecimal(0) );
            }
        }
        // The -5 key is seeded even without categories, so adding transfer amounts never finds a
        // missing key.
        categoryTotals.put(-5, new BigDecimal(0));

        for (FinanceRecord record : all[0]) {
            // In the all-accounts view, a fee-free transfer is skipped, and a transfer with a fee
            // adds only what convertFeeToPrimary returns. A single-account view processes every
            // record.
            if (record.getType() != FinanceRecord.RecordType.TRANSFER ||
                    accountId >= 0 || record.getTransactionFee() != 0.0) {
                Calendar recordCalendar = Calendar.getInstance();
                recordCalendar.setTimeInMillis(record.getTimestamp());
                // Truncating the record to its midnight makes the bin index a whole-day count from
                // the start. For example, a record at 15:30 two days after the start lands in bin
                // 2.
                recordCalendar.set( recordCalendar.get(Calendar.YEAR), recordCalendar.get(Calendar.MONTH),
                        recordCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0 );
                recordCalendar.set(Calendar.MILLISECOND, 0);

                // Find the currency used in specific account
                String currency = accountCurrencies.get( record.getAccountId() );

                // Which bin to place the record
                int binId = (int) TimeUnit.MILLISECONDS.toDays(recordCalendar.getTimeInMillis() - start.getTimeInMillis());
                // Records before the start or past the last bin are dropped from every total,
                // including the category sums.
                if (binId < 0 || binId >= incomeByDay.length) {
                    continue;
                }

                if (record.getType() == FinanceRecord.RecordType.TRANSFER) {
                    if (accountId < 0) {
                        //  Across all accounts, a transfer counts as an expense in the
                        //  primary currency.
                        double newPrice = CurrencyManager.getInstance().convertFeeToPrimary(currency, record);
                        totalExpense = totalExpense.add(new BigDecimal(newPrice));
                        expenseByDay[binId] += newPrice;
                        categoryTotals.put(-5, categoryTotals.get(-5).add(new BigDecimal(newPrice)));
                    } else if (accountId == record.getTransactionFrom()) {
                        totalExpense = totalExpense.add(new BigDecimal(record.getPrice() + record.getTransactionFee()));
                        expenseByDay[binId] += record.getPrice() + record.getTransactionFee();
                        categoryTotals.put(-5, categoryTotals.get(-5).add(new BigDecimal(record.getTransactionFee() + record.getPrice())));
                    } else if (accountId == record.getAccountId()) {
                        double newPrice = record.getPrice() * record.getExchangeRate();
                        totalIncome = totalIncome.add(new BigDecimal(newPrice));
                        incomeByDay[binId] += newPrice;
                    }
                } else if (record.getType() == FinanceRecord.RecordType.INCOME) {
                    double newPrice = record.getPrice();
                    if (accountId < 0) {
                        newPrice = CurrencyManager.getInstance().convertAmountToPrimary(currency, record);
                    }
                    totalIncome = totalIncome.add(new BigDecimal(newPrice));
                    incomeByDay[binId] += newPrice;
                } else {
                    double newPrice = record.getPrice();
                    if (accountId < 0) {
                        newPrice = CurrencyManager.getInstance().convertAmountToPrimary(currency, record);
                    }
                    totalExpense = totalExpense.add(new BigDecimal(newPrice));
                    expenseByDay[binId] += newPrice;
                    // For a category ID missing from categories, get returns null and the add
                    // throws. The catch keeps the amount in the totals and bins but in no slice.
                    try {
                        if (categories != null) {
                            categoryTotals.put(
                                    record.getCategoryId(),
                                    categoryTotals.get(record.getCategoryId()).add(new BigDecimal(newPrice))
                            );
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        if (categories != null) {
            for (int i = 0; i < categories.length; ++i) {
                slices[i].total = categoryTotals.get(categories[i].getId()).doubleValue();
                // Percentages are shares of total expense, which includes transfer costs, so the
                // transfer slice takes part in the same split. Slices are then sorted by
                // CategoryTotal's own ordering.
                slices[i].percentage = slices[i].total / totalExpense.doubleValue() * 100.0;
            }

            slices[slices.length - 1].total = categoryTotals.get(-5).doubleValue();
            slices[slices.length - 1].percentage = slices[slices.length - 1].total / totalExpense.doubleValue() * 100.0;
            Arrays.sort(slices);
        }

        return null;
    }

    protected void publishSummary( Void result ) {
        // The summary is always delivered; slices are delivered only when categories were given at
        // construction.
        listener.onSummaryReady(totalIncome, totalExpense, incomeByDay, expenseByDay, rangeLabel);
        if (slices != null) {
            listener.onSlicesReady(slices);
        }
    }

    @Override
    protected Void doInBackground(FinanceRecord[]... financeRecords) {
        return computeSummary(financeRecords);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        publishSummary(aVoid);
    }
}
