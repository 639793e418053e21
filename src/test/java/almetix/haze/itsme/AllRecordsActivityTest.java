/*
 * Tests the screen that lists every record. It saves three records, checks the account label of
 * each row, and opens one in the editor. It then adds a record through the calculator sheet on the
 * floating button and sets up a transfer through the same sheet. The second test builds a
 * FinanceRecordAdapter on its own to check that rows bound before the categories arrive are
 * rebound once they do. Helpers shared with the finance fragment tests start the main activity,
 * look up category ids, tap calculator keys and read view text.
 */
package almetix.haze.itsme;

import android.content.Context;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import almetix.haze.itsme.data.db.Account;
import almetix.haze.itsme.data.db.Category;
import almetix.haze.itsme.data.db.FinanceRecord;
import almetix.haze.itsme.ui.FinanceRecordAdapter;

import static almetix.haze.itsme.ui.FinanceFragmentTest.categoryId;
import static almetix.haze.itsme.ui.FinanceFragmentTest.openCalculator;
import static almetix.haze.itsme.ui.FinanceFragmentTest.startMain;
import static almetix.haze.itsme.ui.FinanceFragmentTest.tap;
import static almetix.haze.itsme.ui.FinanceFragmentTest.text;
import static almetix.haze.itsme.ui.RecordListFragmentTest.record;
import static almetix.haze.itsme.ui.RecordListFragmentTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class AllRecordsActivityTest extends AppTestBase {

    @Test
    public void listsEveryRecordOpensOneAndSavesANewOne() {
        // Starting the main activity first is what makes the Wallet and Bank accounts and the
        // seeded categories available to the records below.
        startMain();
        long food = categoryId("Food & Drink"), now = System.currentTimeMillis();
        save(record("EXPENSE", 30, 1, -2, food, 0, 1, now),
                record("INCOME", 100, 2, -2, food, 0, 1, now - 1000),
                record("TRANSFER", 50, 1, 2, -1, 0, 1, now - 2000));
        AllRecordsActivity activity = Robolectric.buildActivity(AllRecordsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_allrecords);
        // Rows arrive through LiveData, so the test waits until all three are listed.
        until("all records", () -> list.getAdapter().getItemCount() == 3);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        String[] rows = new String[3];
        for (int i = 0; i < 3; i++) rows[i] = text(list.findViewHolderForAdapterPosition(i).itemView, R.id.textAccount);
        // The transfer row shows the word TRANSFER in the account field where the other two show
        // their account names.
        assertEquals("[Wallet, Bank, TRANSFER]", Arrays.toString(rows));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewFinanceRecordActivity.class.getName(), editor.getComponent().getClassName());
        // The editor opened from a row gets only the edit extra, without the save-as-new flag, and
        // its title reads "Edit Record".
        assertFalse(editor.hasExtra("financeRecord.saveAsNew"));
        FinanceRecord opened = (FinanceRecord) editor.getSerializableExtra("financeRecord.edit");
        assertEquals(100.0, opened.getPrice(), 0);
        assertEquals("Edit Record", Robolectric.buildActivity(NewFinanceRecordActivity.class, editor).setup().get().getTitle().toString());

        View sheet = openCalculator(activity.getSupportFragmentManager(), activity.findViewById(R.id.fabNewRecord));
        // Pressing 8 and then the change button saves a new record directly, so a fourth record
        // appears in the database.
        tap(sheet, R.id.btn8, R.id.btnChange);
        until("new record", () -> off(() -> db().getFinanceRecordDao().getAll()).length == 4);
        FinanceRecord added = Arrays.stream(off(() -> db().getFinanceRecordDao().getAll())).filter(r -> r.getPrice() == 8).findFirst().get();
        // The record made from the calculator alone is an expense in the Food & Drink category on
        // account 1.
        assertEquals(FinanceRecord.RecordType.EXPENSE, added.getType());
        assertEquals(food, added.getCategoryId());
        assertEquals(1L, added.getAccountId());
        until("listed", () -> list.getAdapter().getItemCount() == 4);

        sheet = openCalculator(activity.getSupportFragmentManager(), activity.findViewById(R.id.fabNewRecord));
        tap(sheet, R.id.btnTransfer, R.id.btn3);
        ((Spinner) sheet.findViewById(R.id.spinner_from)).setSelection(1);
        idle();
        // The more button opens the full editor with the transfer built so far, instead of saving
        // it.
        tap(sheet, R.id.btnMore);
        FinanceRecord transfer = (FinanceRecord) shadowOf(activity).getNextStartedActivity().getSerializableExtra("financeRecord.edit");
        assertEquals(FinanceRecord.RecordType.TRANSFER, transfer.getType());
        assertEquals(2L, transfer.getTransactionFrom());
    }

    @Test
    public void recordsThatArriveBeforeTheCategoriesAreShownOnceTheyCome() {
        Context themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        FinanceRecordAdapter adapter = new FinanceRecordAdapter(themed);
        RecyclerView list = new RecyclerView(themed);
        list.setLayoutManager(new LinearLayoutManager(themed));
        list.setAdapter(adapter);
        Account wallet = new Account();
        wallet.setId(1);
        wallet.setName("Wallet");
        adapter.setAccounts(Collections.singletonList(wallet));
        adapter.setRecords(Collections.singletonList(record("EXPENSE", 30, 1, -1, 5, 0, 1, 0)));
        ScreenActions.laidOut(list);
        Category food = new Category("Food & Drink", 0);
        food.setId(5);
        adapter.setCategories(Collections.singletonList(food));
        // The row title must show the category name after setCategories, which means setting
        // categories alone rebinds rows that are already laid out.
        assertEquals("Food & Drink", text(ScreenActions.laidOut(list).getChildAt(0), R.id.textTitle));
    }
}
