/*
 * Follows one budget through the budgets screen, from creation through an edit to its deletion,
 * while the expenses it covers change. Expenses are written in two currencies with a fixed USD_EUR
 * rate of 0.5, so the expected values show which records count. The new and edit sheets are found
 * by fragment tag, and their pickers and calculator through the sheet's child fragment manager.
 * ScreenActions does the tapping, layout and picking.
 */
package almetix.haze.itsme;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;

import almetix.haze.itsme.data.CurrencyManager;
import almetix.haze.itsme.data.db.Account;
import almetix.haze.itsme.data.db.Budget;
import almetix.haze.itsme.data.db.FinanceRecord;
import almetix.haze.itsme.tasks.BudgetUpdateTaskTest;

import static almetix.haze.itsme.data.db.FinanceRecord.RecordType.EXPENSE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BudgetsActivityTest extends AppTestBase {

    private static void record(FinanceRecord.RecordType type, double price, long account, long category, int daysAgo, String... tags) {
        // Converts days ago into a timestamp that many whole days, at 86,400,000 milliseconds
        // each, before now.
        BudgetUpdateTaskTest.record(type, price, account, category, System.currentTimeMillis() - daysAgo * 86_400_000L, tags);
    }

    private static long account(String name, String currency) {
        Account account = new Account();
        account.setName(name);
        account.setCurrency(currency);
        off(() -> { db().getAccountDao().insert(account); return null; });
        // The account's id is read back by name after the insert, so names used in one test must
        // be unique.
        return Arrays.stream(off(() -> db().getAccountDao().getAll())).filter(a -> a.getName().equals(name)).findFirst().get().getId();
    }

    private static long category(String name) {
        return off(() -> db().getCategoryDao().getAll()).stream().filter(c -> c.getName().equals(name)).findFirst().get().getId();
    }

    private static Budget[] budgets() {
        return off(() -> db().getBudgetDao().getAll());
    }

    private static View row(BudgetsActivity activity) {
        RecyclerView list = ScreenActions.laidOut(activity.findViewById(R.id.recycler_allbudgets));
        // The list is laid out first, so an empty list gives null and otherwise the first budget
        // row is returned.
        return list.getChildCount() == 0 ? null : list.getChildAt(0);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void budgetIsAddedEditedAndDeletedAndFollowsExpenses() {
        // The database seeds its categories in the background, so the test waits for all seven
        // before looking any up.
        until("seeded categories", () -> off(() -> db().getCategoryDao().getAll()).size() == 7);
        long food = category("Food & Drink"), general = category("General");
        long wallet = account("Wallet", "USD"), bank = account("Bank", "EUR");
        HashMap<String, Double> rates = new HashMap<>();
        rates.put("USD_EUR", 0.5);
        CurrencyManager.getInstance().setRates(rates);
        record(EXPENSE, 10, wallet, food, 0);
        record(EXPENSE, 20, bank, general, 0, "trip");
        record(EXPENSE, 5, wallet, general, 0);
        // This food expense is 40 days old, so it falls outside the monthly budget but counts once
        // the period is changed to NO_LIMITS.
        record(EXPENSE, 100, wallet, food, 40);
        record(FinanceRecord.RecordType.INCOME, 1000, wallet, food, 0);

        BudgetsActivity activity = Robolectric.buildActivity(BudgetsActivity.class).setup().get();
        idle();
        FragmentManager fm = activity.getSupportFragmentManager();
        activity.findViewById(R.id.fabNewBudget).performClick();
        idle();
        View sheet = ScreenActions.root(fm, "new_budget_fragment");
        FragmentManager inner = fm.findFragmentByTag("new_budget_fragment").getChildFragmentManager();
        assertEquals("New Budget", text(sheet, R.id.textHead));
        ((TextView) sheet.findViewById(R.id.textBudgetName)).setText("Food");
        sheet.findViewById(R.id.buttonSave).performClick();
        // A name alone is not enough to save: the sheet asks for the maximum amount first.
        assertEquals("Please set the maximum amount", ShadowToast.getTextOfLatestToast());
        ScreenActions.tap(sheet.findViewById(R.id.textBudgetMax));
        ScreenActions.calculator(inner, "80");
        ScreenActions.tap(sheet.findViewById(R.id.textBudgetCurrency));
        ListView currencies = ScreenActions.find(ScreenActions.root(inner, "CURRENCY_PICKER"), ListView.class, null);
        int usd = 0;
        while (!com.a.a.d.a[usd].a().equals("USD")) usd++;
        // Clicks the picker row at the index found by the loop above.
        currencies.performItemClick(null, usd, usd);
        idle();
        assertEquals("USD", text(sheet, R.id.textBudgetCurrency));
        sheet.findViewById(R.id.buttonAddCategory).performClick();
        idle();
        ScreenActions.pick(inner, "Food & Drink");
        sheet.findViewById(R.id.buttonAddTag).performClick();
        idle();
        AlertDialog tagDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ScreenActions.find(tagDialog.getWindow().getDecorView(), EditText.class, null).setText("Trip");
        tagDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ChipGroup chips = sheet.findViewById(R.id.chipGroupItems);
        // Chip 0 holds the Food & Drink category added above. The typed "Trip" is shown as
        // "#trip".
        assertEquals("#trip", ((Chip) chips.getChildAt(1)).getText().toString());
        sheet.findViewById(R.id.buttonSave).performClick();

        // The expected 50 is the 10 food expense plus the 20 EUR expense tagged trip, counted as
        // 40 USD at the 0.5 rate. The untagged 5, the 40-day-old 100 and the income are left out.
        until("budget value", () -> budgets().length == 1 && budgets()[0].getCurrentValue() == 50);
        Budget budget = budgets()[0];
        assertEquals("Food", budget.getBudgetName());
        assertEquals(Budget.BudgetPeriod.MONTHLY, budget.getType());
        assertEquals("USD", budget.getCurrencyCode());
        assertEquals(80, budget.getMaxValue(), 0);
        // Categories are stored among the tags as "@" plus their id, next to plain tags.
        assertEquals(Arrays.asList("@" + food, "trip"), Arrays.asList(budget.getTags()));
        // The row shows the period and the current value over the maximum, in the budget's
        // currency.
        until("budget row", () -> row(activity) != null && text(row(activity), R.id.textBelow).equals("MONTHLY\n50 / 80 USD"));
        assertEquals("Food", text(row(activity), R.id.textBudgetName));
        assertEquals(" #food & drink #trip", text(row(activity), R.id.textBudgetDetails));

        row(activity).findViewById(R.id.buttonEdit).performClick();
        idle();
        sheet = ScreenActions.root(fm, "budget_edit_fragment");
        assertEquals("Food", text(sheet, R.id.textBudgetName));
        assertEquals("80.0", text(sheet, R.id.textBudgetMax));
        assertEquals(2, ((ChipGroup) sheet.findViewById(R.id.chipGroupItems)).getChildCount());
        ((Spinner) sheet.findViewById(R.id.spinnerBudgetType)).setSelection(3);
        ((CheckBox) sheet.findViewById(R.id.checkBoxEverything)).setChecked(true);
        sheet.findViewById(R.id.buttonSave).performClick();
        // With no period limit and every expense included, the value is 10 + 40 + 5 + 100 = 155.
        until("edited budget", () -> budgets()[0].getCurrentValue() == 155);
        // The edit updates the existing budget instead of adding a second one.
        assertEquals(1, budgets().length);
        assertEquals(Budget.BudgetPeriod.NO_LIMITS, budgets()[0].getType());
        assertTrue(budgets()[0].getIncludeEverything());

        record(EXPENSE, 7, wallet, general, 3);
        BudgetsActivity reopened = Robolectric.buildActivity(BudgetsActivity.class).setup().get();
        // A new 7 expense, counted when the screen is opened again, raises the value to 155 + 7 =
        // 162.
        until("value after a new expense", () -> budgets()[0].getCurrentValue() == 162);

        until("budget row", () -> row(reopened) != null);
        row(reopened).findViewById(R.id.buttonEdit).performClick();
        idle();
        // Removing the budget from the edit sheet shows a toast, then the database and the list
        // both empty out.
        ScreenActions.root(reopened.getSupportFragmentManager(), "budget_edit_fragment").findViewById(R.id.buttonRemove).performClick();
        assertEquals("Budget deleted !", ShadowToast.getTextOfLatestToast());
        until("deleted budget", () -> budgets().length == 0);
        until("empty list", () -> row(reopened) == null);
    }
}
