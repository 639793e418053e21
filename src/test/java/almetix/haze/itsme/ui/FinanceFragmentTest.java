/*
 * Exercises the finance screen: its account tabs, the calculator sheet that creates records, and
 * the sheet's refusal paths. The static helpers start MainActivity and wait for its tabs, open the
 * calculator, tap buttons by id, read text views and look up category ids. The other UI tests
 * reuse these helpers. The tests check the saved records, the editor intent a transfer opens, the
 * tabs after the view is rebuilt, and the error toasts when no account or category exists.
 */
package almetix.haze.itsme.ui;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import almetix.haze.itsme.AppTestBase;
import almetix.haze.itsme.MainActivity;
import almetix.haze.itsme.NewFinanceRecordActivity;
import almetix.haze.itsme.R;
import almetix.haze.itsme.data.db.FinanceRecord;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FinanceFragmentTest extends AppTestBase {

    /**
     * With the two seeded accounts there are three tabs. Deleting every account leaves one, so tab
     * 0 is not an account page; tab 1 holds account 1 and tab 2 account 2. The dialog MainActivity
     * shows at start-up is dismissed before the tests touch the screen.
     */
    public static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        until("account tabs", () -> tabs.getTabCount() == 3);
        ShadowDialog.getLatestDialog().dismiss();
        return activity;
    }

    /** Opens the calculator with the given button and waits for its category and accounts. */
    public static View openCalculator(FragmentManager fm, View button) {
        button.performClick();
        idle();
        // The sheet is the fragment tagged new_record_dialog in the given manager. Its view is
        // read after idle() has let the click's transaction run.
        View sheet = fm.findFragmentByTag("new_record_dialog").getView();
        until("default category", () -> text(sheet, R.id.category_text).equals("Food & Drink"));
        return sheet;
    }

    public static void tap(View root, int... ids) {
        for (int id : ids) root.findViewById(id).performClick();
        idle();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static long categoryId(String name) {
        return off(() -> db().getCategoryDao().getAll()).stream().filter(c -> c.getName().equals(name)).findFirst().get().getId();
    }

    @Test
    public void calculatorSavesExpenseAndIncomeOpensTransferAndRefusesMissingAccount() {
        MainActivity activity = startMain();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        FinanceFragment finance = (FinanceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        View fab = activity.findViewById(R.id.fabNew);

        View sheet = openCalculator(finance.getChildFragmentManager(), fab);
        // Transfer is pressed first and Expense after it, so the saved record must be a plain
        // expense with transactionFrom -1.
        tap(sheet, R.id.btnTransfer);
        // The keys 0, 1, 2, ., 5 show "12.5", so the leading zero is dropped.
        tap(sheet, R.id.btnExpense, R.id.btn0, R.id.btn1, R.id.btn2, R.id.btnDot, R.id.btn5);
        assertEquals("12.5", text(sheet, R.id.textCalcHead));
        tap(sheet, R.id.btnChange);

        sheet = openCalculator(finance.getChildFragmentManager(), fab);
        tap(sheet, R.id.btnIncome, R.id.btn7);
        // The category row is opened with an ACTION_UP touch event, not a click.
        sheet.findViewById(R.id.layout_category).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        TransactionDialog dialog = (TransactionDialog) finance.getChildFragmentManager().findFragmentByTag("new_record_dialog");
        RecyclerView picker = dialog.getChildFragmentManager().findFragmentByTag("category_selector").getView().findViewById(R.id.list);
        // The picker list has no size in the test, so it is measured and laid out by hand until
        // its view holders exist. Adapter position 2 is General.
        picker.measure(0, 0);
        picker.layout(0, 0, 480, 2000);
        picker.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        assertEquals("General", text(sheet, R.id.category_text));
        tap(sheet, R.id.btnChange);
        // The test polls until both rows appear, then reads them.
        until("two records", () -> off(() -> db().getFinanceRecordDao().getAll()).length == 2);

        FinanceRecord[] saved = off(() -> db().getFinanceRecordDao().getAll());
        // Sorting by price fixes the order: the 7 income comes first and the 12.5 expense second.
        Arrays.sort(saved, (a, b) -> Double.compare(a.getPrice(), b.getPrice()));
        assertEquals(7.0, saved[0].getPrice(), 0);
        assertEquals(FinanceRecord.RecordType.INCOME, saved[0].getType());
        assertEquals(categoryId("General"), saved[0].getCategoryId());
        assertEquals(12.5, saved[1].getPrice(), 0);
        assertEquals(FinanceRecord.RecordType.EXPENSE, saved[1].getType());
        assertEquals(categoryId("Food & Drink"), saved[1].getCategoryId());
        assertEquals(-1L, saved[1].getTransactionFrom());
        assertEquals(2L, saved[0].getAccountId());
        assertEquals(2L, saved[1].getAccountId());

        sheet = openCalculator(finance.getChildFragmentManager(), fab);
        tap(sheet, R.id.btnTransfer, R.id.btn5, R.id.btn0);
        ((Spinner) sheet.findViewById(R.id.spinner_from)).setSelection(0);
        idle();
        // btnMore passes the unsaved transfer to the full editor with saveAsNew set, instead of
        // saving it in the sheet.
        tap(sheet, R.id.btnMore);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewFinanceRecordActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(true, editor.getBooleanExtra("financeRecord.saveAsNew", false));
        FinanceRecord transfer = (FinanceRecord) editor.getSerializableExtra("financeRecord.edit");
        assertEquals(FinanceRecord.RecordType.TRANSFER, transfer.getType());
        assertEquals(50.0, transfer.getPrice(), 0);
        assertEquals(1L, transfer.getTransactionFrom());
        assertEquals(2L, transfer.getAccountId());
        NewFinanceRecordActivity opened = Robolectric.buildActivity(NewFinanceRecordActivity.class, editor).setup().get();
        assertEquals("Edit Record", opened.getTitle().toString());
        assertEquals("50.0", text(opened.getWindow().getDecorView(), R.id.textPrice));

        // Calling onAmountEntered with account -1 goes straight to the save path. It must show the
        // error toast and add no third record.
        finance.onAmountEntered(3, categoryId("General"), -1, -1, TransactionDialog.TransactionType.EXPENSE);
        assertEquals("Error while saving : Account not found", ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals(2, off(() -> db().getFinanceRecordDao().getAll()).length);
    }

    @Test
    public void tabsAreBuiltAgainForANewView() {
        MainActivity activity = startMain();
        FragmentManager fm = activity.getSupportFragmentManager();
        FinanceFragment finance = (FinanceFragment) fm.findFragmentById(R.id.fragmentContainer);
        // Detaching and attaching the fragment rebuilds its view. The three tabs must come back,
        // neither lost nor doubled.
        fm.beginTransaction().detach(finance).commitNow();
        fm.beginTransaction().attach(finance).commitNow();
        idle();
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
    }

    @Test
    public void calculatorWithoutAccountsOrCategoriesRefusesTheAmount() {
        MainActivity activity = startMain();
        FinanceFragment finance = (FinanceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        off(() -> { db().getAccountDao().delete(db().getAccountDao().getAll()); return null; });
        // With every account deleted, only the non-account tab remains.
        until("no account tabs", () -> ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount() == 1);
        View sheet = openCalculator(finance.getChildFragmentManager(), activity.findViewById(R.id.fabNew));
        tap(sheet, R.id.btn5, R.id.btnChange);
        assertEquals("Error while saving : Account not found", ShadowToast.getTextOfLatestToast());

        // With the categories gone, the sheet is opened without openCalculator, because its wait
        // for "Food & Drink" could not succeed.
        off(() -> { db().getCategoryDao().deleteAll(); return null; });
        activity.findViewById(R.id.fabNew).performClick();
        idle();
        // The accounts are still gone as well, yet the toast names the category, so the category
        // is checked before the account.
        tap(finance.getChildFragmentManager().findFragmentByTag("new_record_dialog").getView(), R.id.btn5, R.id.btnChange);
        assertEquals("Error while saving : Category not found", ShadowToast.getTextOfLatestToast());
    }
}
