/*
 * Exercises NewFinanceRecordActivity through its screen as a user would, using ScreenActions. A
 * new income record is filled in, refused while the price is empty, saved, edited and deleted. A
 * category picker must survive activity recreation, and a transfer keeps its exchange rate and fee
 * and refuses a single account. Each test starts from Wallet in USD and Bank in EUR, inserted in
 * @Before with a USD_EUR rate of 0.9. Records are read back through the DAO, so the assertions
 * check what was stored and not only what the screen shows.
 */
package almetix.haze.itsme;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashMap;

import almetix.haze.itsme.data.CurrencyManager;
import almetix.haze.itsme.data.db.Account;
import almetix.haze.itsme.data.db.FinanceRecord;

import static almetix.haze.itsme.ScreenActions.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewFinanceRecordActivityTest extends AppTestBase {
    /**
     * Ids of the Wallet and Bank accounts, filled in by accounts() before each test.
     */
    private long wallet, bank;

    @Before
    public void accounts() {
        // Each pair is a name followed by a currency code. The order matters because getAll()[0]
        // and getAll()[1] are later taken as Wallet and Bank.
        for (String[] a : new String[][]{{"Wallet", "USD"}, {"Bank", "EUR"}}) {
            Account account = new Account();
            account.setName(a[0]);
            account.setCurrency(a[1]);
            off(() -> { db().getAccountDao().insert(account); return null; });
        }
        // This method inserts no categories; it waits until seven are present so the category
        // pickers have their rows.
        until("seeded categories", () -> off(() -> db().getCategoryDao().getAll()).size() == 7);
        Account[] accounts = off(() -> db().getAccountDao().getAll());
        wallet = accounts[0].getId();
        bank = accounts[1].getId();
        HashMap<String, Double> rates = new HashMap<>();
        // Only USD_EUR is stored. The transfer test expects 0.9 for Wallet to Bank and 1.0 when
        // both ends are the same account.
        rates.put("USD_EUR", 0.9);
        CurrencyManager.getInstance().setRates(rates);
    }

    private static NewFinanceRecordActivity open(Intent intent) {
        NewFinanceRecordActivity activity = Robolectric.buildActivity(NewFinanceRecordActivity.class, intent).setup().get();
        // Runs idle() once so startup work has had its turn before the caller reads the screen.
        idle();
        return activity;
    }

    private static Intent edit(FinanceRecord record) {
        // The record travels in the financeRecord.edit extra, and the screen then opens it for
        // editing, as the Edit Record title checked below shows.
        return new Intent(RuntimeEnvironment.getApplication(), NewFinanceRecordActivity.class).putExtra("financeRecord.edit", record);
    }

    private static FinanceRecord[] records() {
        return off(() -> db().getFinanceRecordDao().getAll());
    }

    private static String text(NewFinanceRecordActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void save(NewFinanceRecordActivity activity) {
        // Save is found by its visible text anywhere under the content view, not by its id.
        ScreenActions.click(activity.findViewById(android.R.id.content), "Save");
    }

    private static void pick(NewFinanceRecordActivity activity, int field, String name) {
        // The field opens its picker from a touch listener, so a real tap is sent before the sheet
        // is searched.
        tap(activity.findViewById(field));
        ScreenActions.pick(activity.getSupportFragmentManager(), name);
    }

    @Test
    public void newRecordIsSavedThenEditedThenDeleted() {
        NewFinanceRecordActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), NewFinanceRecordActivity.class));
        // btnIncome sets the record type to INCOME, which is checked after saving.
        activity.findViewById(R.id.btnIncome).performClick();
        pick(activity, R.id.textTitle, "Food & Drink");
        pick(activity, R.id.textAccount, "Wallet");
        ((TextView) activity.findViewById(R.id.textPayedTo)).setText("Cafe");
        ((TextView) activity.findViewById(R.id.textNote)).setText("Lunch");

        AutoCompleteTextView tags = activity.findViewById(R.id.autoCompleteTextTags);
        ChipGroup chips = activity.findViewById(R.id.chipGroupTags);
        // A trailing comma turns the text before it into a chip, so Food and old become chips, and
        // Enter turns Trip into a third chip, leaving the field empty. Closing the chip at index 1
        // then removes old, so the saved tags are food and trip, lower-cased.
        tags.setText("Food,");
        tags.setText("old,");
        tags.setText("Trip");
        tags.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("", tags.getText().toString());
        ((Chip) chips.getChildAt(1)).performCloseIconClick();

        tap(activity.findViewById(R.id.textDate));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 4 is May and the field later reads 17-05-2023.
        ScreenActions.find(dialog.getWindow().getDecorView(), DatePicker.class, null).updateDate(2023, 4, 17);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        tap(activity.findViewById(R.id.textTime));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker time = ScreenActions.find(dialog.getWindow().getDecorView(), TimePicker.class, null);
        // Hour 13 and minute 5 on the 24-hour picker show as 01:05 PM in the time field.
        time.setCurrentHour(13);
        time.setCurrentMinute(5);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("17-05-2023", text(activity, R.id.textDate));
        assertEquals("01:05 PM", text(activity, R.id.textTime));

        // With no price entered, the save is refused: a snackbar names the reason, the activity
        // keeps running and nothing is stored.
        save(activity);
        assertEquals("Invalid record : empty String", ScreenActions.snackbar(activity.getWindow().getDecorView()));
        assertFalse(activity.isFinishing());
        assertEquals(0, records().length);

        tap(activity.findViewById(R.id.textPrice));
        // The keys 1, 2, . and 5 are typed one by one on the calculator sheet and then confirmed,
        // giving the price 12.5.
        ScreenActions.calculator(activity.getSupportFragmentManager(), "12.5");
        assertEquals("12.5", text(activity, R.id.textPrice));
        save(activity);
        // A valid save finishes the activity at once, while the stored row is awaited separately
        // on the next line.
        assertTrue(activity.isFinishing());
        until("saved record", () -> records().length == 1);
        FinanceRecord record = records()[0];
        // The category id is looked up by name because this test does not fix the seeded ids.
        long food = off(() -> db().getCategoryDao().getAll()).stream().filter(c -> c.getName().equals("Food & Drink")).findFirst().get().getId();
        assertEquals(FinanceRecord.RecordType.INCOME, record.getType());
        assertEquals(12.5, record.getPrice(), 0);
        assertEquals(food, record.getCategoryId());
        assertEquals(wallet, record.getAccountId());
        assertEquals("Cafe", record.getPayedTo());
        assertEquals("Lunch", record.getNote());
        assertArrayEquals(new String[]{"food", "trip"}, record.getTags());
        Calendar when = Calendar.getInstance();
        when.set(2023, 4, 17, 13, 5, 0);
        // The times are compared in whole seconds because Calendar.set leaves the current
        // milliseconds in place.
        assertEquals(when.getTimeInMillis() / 1000, record.getTimestamp() / 1000);

        // The id and the timestamp in minutes are kept to prove that the edit below updates the
        // same row and keeps its time.
        long id = record.getId(), minute = record.getTimestamp() / 60000;
        NewFinanceRecordActivity editor = open(edit(record));
        // The account label fills in after the editor opens, so the test waits for Wallet before
        // reading the other fields.
        until("labels", () -> text(editor, R.id.textAccount).equals("Wallet"));
        assertEquals("Edit Record", editor.getTitle().toString());
        assertEquals("Food & Drink", text(editor, R.id.textTitle));
        assertEquals("12.5", text(editor, R.id.textPrice));
        assertEquals("17-05-2023", text(editor, R.id.textDate));
        // The two saved tags come back as two chips.
        assertEquals(2, ((ChipGroup) editor.findViewById(R.id.chipGroupTags)).getChildCount());
        ((TextView) editor.findViewById(R.id.textNote)).setText("Dinner");
        save(editor);
        // Changing only the note must update in place: still one row, with the same id, the same
        // minute and the same tags.
        until("updated note", () -> records()[0].getNote().equals("Dinner"));
        assertEquals(1, records().length);
        assertEquals(id, records()[0].getId());
        assertEquals(minute, records()[0].getTimestamp() / 60000);
        assertArrayEquals(new String[]{"food", "trip"}, records()[0].getTags());

        NewFinanceRecordActivity deleter = open(edit(records()[0]));
        // The delete item in the options menu removes the record, confirms with a toast and closes
        // the screen.
        shadowOf(deleter).clickMenuItem(R.id.action_delete);
        assertEquals("Record deleted !", ShadowToast.getTextOfLatestToast());
        assertTrue(deleter.isFinishing());
        until("deleted record", () -> records().length == 0);
    }

    @Test
    public void aCategoryPickerRestoredAfterRecreationStillPicks() {
        ActivityController<NewFinanceRecordActivity> controller = Robolectric.buildActivity(NewFinanceRecordActivity.class).setup();
        idle();
        tap(controller.get().findViewById(R.id.textTitle));
        // The activity is recreated between opening the picker and choosing from it. The restored
        // sheet must still deliver the choice to the new activity instance, whose title field then
        // reads General.
        controller.recreate();
        idle();
        ScreenActions.pick(controller.get().getSupportFragmentManager(), "General");
        assertEquals("General", text(controller.get(), R.id.textTitle));
    }

    @Test
    public void transferKeepsItsRateAndFeeAndRefusesOneAccount() {
        // started as FinanceFragment does after the calculator's transfer button
        FinanceRecord draft = new FinanceRecord();
        // The draft exists only in memory and holds 100 going from Wallet to Bank at the manager's
        // USD to EUR rate of 0.9 set in @Before.
        draft.setPrice(100);
        draft.setType(FinanceRecord.RecordType.TRANSFER);
        draft.setAccountId(bank);
        draft.setTransactionFrom(wallet);
        draft.setExchangeRate(CurrencyManager.getInstance().getRate("USD", "EUR"));
        // With saveAsNew also set, saving this draft yields one stored row, as checked below.
        NewFinanceRecordActivity activity = open(edit(draft).putExtra("financeRecord.saveAsNew", true));
        until("labels", () -> text(activity, R.id.textAccountFrom).equals("Wallet"));
        assertEquals("Bank", text(activity, R.id.textAccountTo));
        assertEquals("0.9", text(activity, R.id.textExchangeRate));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_fromto).getVisibility());

        // The fee is typed as 2, and the editor later shows it as 2.0.
        tap(activity.findViewById(R.id.textTransactonFee));
        ScreenActions.calculator(activity.getSupportFragmentManager(), "2");
        // Choosing Wallet as the destination puts USD at both ends, so the rate becomes 1.0, and
        // the save is then refused while the screen stays open.
        pick(activity, R.id.textAccountTo, "Wallet");
        assertEquals("1.0", text(activity, R.id.textExchangeRate));
        save(activity);
        assertEquals("Invalid record : Can't transfer within same account", ScreenActions.snackbar(activity.getWindow().getDecorView()));
        assertFalse(activity.isFinishing());

        // Switching back to Bank restores 0.9 from the manager, and this time the save goes
        // through.
        pick(activity, R.id.textAccountTo, "Bank");
        assertEquals("0.9", text(activity, R.id.textExchangeRate));
        save(activity);
        until("saved transfer", () -> records().length == 1);
        FinanceRecord saved = records()[0];
        assertEquals(FinanceRecord.RecordType.TRANSFER, saved.getType());
        assertEquals(wallet, saved.getTransactionFrom());
        assertEquals(bank, saved.getAccountId());
        // The stored price is the amount as entered, 100, not converted by the rate.
        assertEquals(100, saved.getPrice(), 0);

        NewFinanceRecordActivity editor = open(edit(saved));
        until("labels", () -> text(editor, R.id.textAccountFrom).equals("Wallet"));
        // The fee typed on the first screen survived the save and shows as 2.0.
        assertEquals("2.0", text(editor, R.id.textTransactonFee));
        save(editor);
        // Here the finish itself is awaited, and idle() runs before the reads, so the assertions
        // see the row after this second save.
        until("updated transfer", () -> editor.isFinishing());
        idle();
        assertEquals(1, records().length);
        // Saving again keeps the rate at 0.9 and the fee at 2.0, and there is still only one row.
        assertEquals(0.9, records()[0].getExchangeRate(), 1e-9);
        assertEquals(2.0, records()[0].getTransactionFee(), 0);
        assertEquals(wallet, records()[0].getTransactionFrom());
    }
}
