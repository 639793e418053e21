package almetix.haze.itsme;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import almetix.haze.itsme.data.db.FinanceRecord;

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
        startMain();
        long food = categoryId("Food & Drink"), now = System.currentTimeMillis();
        save(record("EXPENSE", 30, 1, -2, food, 0, 1, now),
                record("INCOME", 100, 2, -2, food, 0, 1, now - 1000),
                record("TRANSFER", 50, 1, 2, -1, 0, 1, now - 2000));
        AllRecordsActivity activity = Robolectric.buildActivity(AllRecordsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_allrecords);
        until("all records", () -> list.getAdapter().getItemCount() == 3);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        String[] rows = new String[3];
        for (int i = 0; i < 3; i++) rows[i] = text(list.findViewHolderForAdapterPosition(i).itemView, R.id.textAccount);
        assertEquals("[Wallet, Bank, TRANSFER]", Arrays.toString(rows));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewFinanceRecordActivity.class.getName(), editor.getComponent().getClassName());
        assertFalse(editor.hasExtra("financeRecord.saveAsNew"));
        FinanceRecord opened = (FinanceRecord) editor.getSerializableExtra("financeRecord.edit");
        assertEquals(100.0, opened.getPrice(), 0);
        assertEquals("Edit Record", Robolectric.buildActivity(NewFinanceRecordActivity.class, editor).setup().get().getTitle().toString());

        View sheet = openCalculator(activity.getSupportFragmentManager(), activity.findViewById(R.id.fabNewRecord));
        tap(sheet, R.id.btn8, R.id.btnChange);
        until("new record", () -> off(() -> db().getAccountDao().getAll()).length == 4);
        FinanceRecord added = Arrays.stream(off(() -> db().getAccountDao().getAll())).filter(r -> r.getPrice() == 8).findFirst().get();
        assertEquals(FinanceRecord.RecordType.EXPENSE, added.getType());
        assertEquals(food, added.getCategoryId());
        assertEquals(1L, added.getAccountId());
        until("listed", () -> list.getAdapter().getItemCount() == 4);

        sheet = openCalculator(activity.getSupportFragmentManager(), activity.findViewById(R.id.fabNewRecord));
        tap(sheet, R.id.btnTransfer, R.id.btn3);
        ((Spinner) sheet.findViewById(R.id.spinner_from)).setSelection(1);
        idle();
        tap(sheet, R.id.btnMore);
        FinanceRecord transfer = (FinanceRecord) shadowOf(activity).getNextStartedActivity().getSerializableExtra("financeRecord.edit");
        assertEquals(FinanceRecord.RecordType.TRANSFER, transfer.getType());
        assertEquals(2L, transfer.getTransactionFrom());
    }
}
