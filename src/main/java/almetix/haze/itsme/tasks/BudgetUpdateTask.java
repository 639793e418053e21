/*
 * Recomputes each budget's current value from the stored expense records on a background thread,
 * then writes the budgets back. doInBackground first zeroes each budget and splits its tags into
 * category IDs and plain names. It then loads all accounts into the field convertAmount reads and
 * builds today, this-week and this-month ranges. Finally it adds each expense to every budget
 * whose period and filter it matches, converted into that budget's currency.
 */
package almetix.haze.itsme.tasks;

import android.os.AsyncTask;

import almetix.haze.itsme.data.CurrencyManager;
import almetix.haze.itsme.data.DateRange;
import almetix.haze.itsme.data.db.Account;
import almetix.haze.itsme.data.db.Budget;
import almetix.haze.itsme.data.db.FinanceRecord;
import almetix.haze.itsme.data.db.ItsMeRoomDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BudgetUpdateTask extends AsyncTask<ItsMeRoomDatabase, Void, Void> {
    /**
     * Loaded in doInBackground before any conversion runs; convertAmount scans it to find a
     * record's account currency.
     */
    private Account[] accounts;

    /**
     * Parsed form of one budget's tags, stored at the same index as its budget in the budgets
     * array.
     */
    private class CategoryFilter {
        List<String> names = new ArrayList<>();
        List<Long> ids = new ArrayList<>();
    }

    /**
     * Converts a record's price from its account's currency into targetCurrencyCode. The loop does
     * not break, so the last matching account wins. If no account matches, the source currency
     * passed on is null.
     */
    private double convertAmount(FinanceRecord record, String targetCurrencyCode) {
        String recordCurrencyCode = null;

        for (Account account : accounts) {
            if (account.getId() == record.getAccountId()) {
                recordCurrencyCode = account.getCurrency();
            }
        }
        return CurrencyManager.getInstance().convert(
                record.getPrice(),
                recordCurrencyCode,
                targetCurrencyCode
        );
    }

    @Override
    protected Void doInBackground(ItsMeRoomDatabase... databases) {
        // Only the first database argument is used.
        ItsMeRoomDatabase db = databases[0];
        Budget[] budgets = db.getBudgetDao().getAll();
        CategoryFilter[] categoryFilters = new CategoryFilter[ budgets.length ];

        //  Reset the current values of the budgets to zero before continuing.
        for (int i = 0; i < categoryFilters.length; ++i) {
            Budget budget = budgets[i];
            budget.setCurrentValue(0.0);
            categoryFilters[i] = new CategoryFilter();
            for (String tag : budget.getTags()) {
                // A tag starting with @ holds a numeric category ID, as in @12 giving 12.
                // Long.parseLong throws on anything non-numeric after the @, and nothing here
                // catches it.
                if (tag.startsWith("@")) {
                    long id = Long.parseLong(tag.substring(1));
                    categoryFilters[i].ids.add(id);
                }
                else {
                    categoryFilters[i].names.add(tag);
                }
            }
        }

        accounts = db.getAccountDao().getAll();

        //  Monthly, weekly and daily default budget date ranges
        Calendar monthStart = Calendar.getInstance();
        Calendar monthEnd = Calendar.getInstance();
        // The month range starts at midnight on day 1 and ends on the month's last day, as given
        // by getActualMaximum.
        monthStart.set( monthStart.get(Calendar.YEAR), monthStart.get(Calendar.MONTH), 1, 0, 0, 0 );
        monthEnd.set( monthEnd.get(Calendar.YEAR), monthEnd.get(Calendar.MONTH), monthEnd.getActualMaximum(Calendar.DAY_OF_MONTH), 24, 59, 59);
        DateRange monthlyRange = new DateRange(monthStart, monthEnd);

        Calendar weekStart = Calendar.getInstance();
        Calendar weekEnd = Calendar.getInstance();
        // Both week calendars are first set to today's midnight. They are then moved to the lowest
        // and highest DAY_OF_WEEK values of that same week.
        weekStart.set(weekStart.get(Calendar.YEAR), weekStart.get(Calendar.MONTH), weekStart.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        weekEnd.set(weekStart.get(Calendar.YEAR), weekStart.get(Calendar.MONTH), weekStart.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        weekStart.set(Calendar.DAY_OF_WEEK, weekStart.getActualMinimum(Calendar.DAY_OF_WEEK));
        weekEnd.set(Calendar.DAY_OF_WEEK, weekStart.getActualMaximum(Calendar.DAY_OF_WEEK));
        DateRange weekRange = new DateRange(weekStart, weekEnd);

        Calendar dayStart = Calendar.getInstance();
        Calendar dayEnd = Calendar.getInstance();
        // The day range starts at midnight today.
        dayStart.set(dayStart.get(Calendar.YEAR), dayStart.get(Calendar.MONTH), dayStart.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        dayEnd.set(dayEnd.get(Calendar.YEAR), dayEnd.get(Calendar.MONTH), dayStart.get(Calendar.DAY_OF_MONTH), 24, 59, 59);
        DateRange dayRange = new DateRange(dayStart, dayEnd);

        for (FinanceRecord record : db.getFinanceRecordDao().getAll()) {
            if (record.getType() == FinanceRecord.RecordType.EXPENSE) {
                boolean inMonthRange = false,
                        inWeekRange = false,
                        inDayRange = false;

                // Bounds are exclusive. The checks run narrowest first and stop at the first hit,
                // so an expense from today sets only inDayRange. The budget test below treats a
                // day hit as also lying inside the week and the month.
                if ( record.getTimestamp() > dayRange.getStart().getTimeInMillis()
                                && record.getTimestamp() < dayRange.getEnd().getTimeInMillis() ) {
                    inDayRange = true;
                }
                else if ( record.getTimestamp() > weekRange.getStart().getTimeInMillis()
                        && record.getTimestamp() < weekRange.getEnd().getTimeInMillis() ) {
                    inWeekRange = true;
                }
                else if ( record.getTimestamp() > monthlyRange.getStart().getTimeInMillis()
                        && record.getTimestamp() < monthlyRange.getEnd().getTimeInMillis() ) {
                    inMonthRange = true;
                }

                for (int i = 0; i < budgets.length; ++i) {
                    Budget budget = budgets[i];

                    //  Skip updating records outside of the budget's date range
                    if ( (budget.getType() != Budget.BudgetPeriod.MONTHLY || inMonthRange || inWeekRange || inDayRange)
                            && (budget.getType() != Budget.BudgetPeriod.WEEKLY || inWeekRange || inDayRange)
                            && (budget.getType() != Budget.BudgetPeriod.DAILY || inDayRange)
                            ) {
                        // The three match paths exclude each other, and the tag loop breaks on its
                        // first match, so one record adds to a budget at most once. The order is
                        // includeEverything, then category ID, then tag name.
                        if (budget.getIncludeEverything()) {
                            budget.setCurrentValue(
                                    budget.getCurrentValue()
                                            + convertAmount(record, budget.getCurrencyCode())
                            );
                        }
                        else if (categoryFilters[i].ids.contains(record.getCategoryId())) {
                            budget.setCurrentValue(
                                    budget.getCurrentValue()
                                            + convertAmount(record, budget.getCurrencyCode())
                            );
                        }
                        else {
                            for (String tag : record.getTags()) {
                                if (categoryFilters[i].names.contains(tag)) {
                                    budget.setCurrentValue(
                                            budget.getCurrentValue()
                                                    + convertAmount(record, budget.getCurrencyCode())
                                    );
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Every budget is written back, including those that stayed at zero.
        db.getBudgetDao().update(budgets);
        return null;
    }
}
