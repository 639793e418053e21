/*
 * Tests the accounts screen, covering adding, editing and deleting accounts through its bottom
 * sheets, the limit on a fourth account, and the exchange rate handling. Helpers insert and read
 * accounts off the main thread, start the activity and wait for the expected number of rows, and
 * find sheets by fragment tag. Nested pickers such as the currency list and the calculator are
 * child fragments of the sheet, so they are looked up in the dialog's child fragment manager. The
 * rate test points the app at a local stub server through a system property and removes it in a
 * finally block.
 */
package almetix.haze.itsme;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Currency;

import almetix.haze.itsme.data.CurrencyManager;
import almetix.haze.itsme.data.db.Account;
import almetix.haze.itsme.stubs.RateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AccountAndCurrencyActivityTest extends AppTestBase {

    private static void addAccount(String name, String currency) {
        Account account = new Account();
        account.setName(name);
        account.setCurrency(currency);
        // Room refuses writes on the main thread, so the insert runs through off and returns null
        // only to fit Callable.
        off(() -> { db().getAccountDao().insert(account); return null; });
    }

    private static Account[] accounts() {
        return off(() -> db().getAccountDao().getAll());
    }

    private static AccountAndCurrencyActivity start(int rows) {
        AccountAndCurrencyActivity activity = Robolectric.buildActivity(AccountAndCurrencyActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_account_items);
        // Rows come from asynchronous LiveData, so the test waits for the adapter count instead of
        // reading it right after setup.
        until(rows + " account rows", () -> list.getAdapter().getItemCount() == rows);
        return activity;
    }

    private static void touch(View view) {
        // Sends a single ACTION_UP event at 0,0, then idles so that whatever fragment the touch
        // opens is attached before the caller looks it up.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    private static DialogFragment sheet(FragmentManager manager, String tag) {
        return (DialogFragment) manager.findFragmentByTag(tag);
    }

    private static View tapRow(AccountAndCurrencyActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_account_items);
        // Without measure and layout the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        // The row click opens the edit sheet under the "new_account_fragment" tag, while the new
        // account button uses "new_finance_account".
        return sheet(activity.getSupportFragmentManager(), "new_account_fragment").requireView();
    }

    @Test
    public void anAccountIsAddedThroughTheDialogWithNameCurrencyAndBalance() {
        AccountAndCurrencyActivity activity = start(0);
        activity.findViewById(R.id.button_new_account).performClick();
        idle();
        DialogFragment dialog = sheet(activity.getSupportFragmentManager(), "new_finance_account");
        View sheet = dialog.requireView();

        // Saving with an empty name is refused with a toast, and nothing is written.
        sheet.findViewById(R.id.button_save).performClick();
        assertEquals("Account name should not be empty", ShadowToast.getTextOfLatestToast());

        ((TextView) sheet.findViewById(R.id.textAccountName)).setText(" Savings ");
        touch(sheet.findViewById(R.id.textCurrency));
        Dialog picker = sheet(dialog.getChildFragmentManager(), "CURRENCY_PICKER").getDialog();
        // The picker dialog's custom area holds the ListView as its first child.
        ListView rows = (ListView) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        for (int i = 0; i < rows.getCount(); i++) {
            // Clicks every row whose label contains "(EUR "; that is expected to match one row,
            // the euro.
            if (((String) rows.getItemAtPosition(i)).contains("(EUR ")) rows.performItemClick(null, i, i);
        }
        idle();
        // The symbol depends on the JVM default locale, so it is computed here instead of being
        // written out.
        String symbol = Currency.getInstance("EUR").getSymbol();
        assertEquals("Euro (EUR " + symbol + ")", ((TextView) sheet.findViewById(R.id.textCurrency)).getText().toString());

        touch(sheet.findViewById(R.id.textInitialBalance));
        View calculator = sheet(dialog.getChildFragmentManager(), "mini_calculator").requireView();
        calculator.findViewById(R.id.btn1).performClick();
        calculator.findViewById(R.id.btn2).performClick();
        calculator.findViewById(R.id.btnChange).performClick();
        // Pressing 1 and 2 and then the change button writes the calculator result into the
        // balance field as "12.0".
        assertEquals("12.0", ((TextView) sheet.findViewById(R.id.textInitialBalance)).getText().toString());

        sheet.findViewById(R.id.button_save).performClick();
        until("saved account", () -> accounts().length == 1);
        Account saved = accounts()[0];
        assertEquals("Savings", saved.getName());
        assertEquals("EUR", saved.getCurrency());
        // The account's description is expected to hold the currency symbol chosen in the picker.
        assertEquals(symbol, saved.getDescription());
        assertEquals(12.0, saved.getInitialBalance(), 0);
        until("account row", () -> ((RecyclerView) activity.findViewById(R.id.recycler_account_items)).getAdapter().getItemCount() == 1);
    }

    @Test
    public void aFourthAccountIsRefusedAndAnAccountIsEditedAndDeleted() {
        addAccount("Wallet", "USD");
        addAccount("Bank", "USD");
        addAccount("Card", "EUR");
        CurrencyManager.getInstance().getRates().put("USD_EUR", 0.9);
        AccountAndCurrencyActivity activity = start(3);

        activity.findViewById(R.id.button_new_account).performClick();
        idle();
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals("Coming soon", ((TextView) refusal.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("3+ Financial accounts are not available in current early access version",
                ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        // No sheet fragment may be added alongside the refusal dialog.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("new_finance_account"));

        View sheet = tapRow(activity, 2);
        assertEquals("Edit Account", ((TextView) sheet.findViewById(R.id.textHeader)).getText().toString());
        assertEquals("Card", ((TextView) sheet.findViewById(R.id.textAccountName)).getText().toString());
        ((TextView) sheet.findViewById(R.id.textAccountName)).setText("Travel card");
        ((TextView) sheet.findViewById(R.id.textInitialBalance)).setText("40");
        sheet.findViewById(R.id.button_save).performClick();
        // The edit updates the account in place: the count stays 3, the currency stays EUR and the
        // same index carries the new name.
        until("edited account", () -> accounts()[2].getName().equals("Travel card"));
        assertEquals("EUR", accounts()[2].getCurrency());
        assertEquals(40.0, accounts()[2].getInitialBalance(), 0);
        assertEquals(3, accounts().length);

        tapRow(activity, 0).findViewById(R.id.button_delete).performClick();
        until("deleted account", () -> accounts().length == 2);
        // Deleting row 0 removes Wallet, leaving Bank first in getAll.
        assertEquals("Bank", accounts()[0].getName());
    }

    @Test
    public void anEditSheetRestoredAfterRecreationStillDeletes() {
        addAccount("Wallet", "USD");
        addAccount("Bank", "USD");
        ActivityController<AccountAndCurrencyActivity> controller = Robolectric.buildActivity(AccountAndCurrencyActivity.class).setup();
        until("account rows", () -> ((RecyclerView) controller.get().findViewById(R.id.recycler_account_items)).getAdapter().getItemCount() == 2);
        tapRow(controller.get(), 0);
        controller.recreate();
        idle();
        // The sheet is looked up in the recreated activity's fragment manager, since the old
        // activity is gone.
        sheet(controller.get().getSupportFragmentManager(), "new_account_fragment").requireView().findViewById(R.id.button_delete).performClick();
        until("deleted account", () -> accounts().length == 1);
        assertEquals("Bank", accounts()[0].getName());
    }

    @Test
    public void primaryCurrencyIsStoredAndRatesAreFetchedShownSavedAndRefreshedOncePerHour() throws Exception {
        HttpServer server = RateServer.start(0);
        // Port 0 lets the system choose a free port; the app reads the stub's address from this
        // property.
        System.setProperty("itsme.rates.url", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            addAccount("Wallet", "USD");
            addAccount("Card", "EUR");
            AccountAndCurrencyActivity activity = start(2);
            TextView rates = activity.findViewById(R.id.textExRates);
            until("fetched rates", () -> rates.getText().toString().startsWith("\n1 USD"));
            // The test expects the fetched USD to EUR rate to be 1/1.08, and writes it as that
            // expression so the text matches the double exactly.
            assertEquals("\n1 USD = " + (1 / 1.08) + " EUR", rates.getText().toString());

            Context app = RuntimeEnvironment.getApplication();
            try (BufferedReader saved = new BufferedReader(new InputStreamReader(app.openFileInput("recent_ex_rates")))) {
                assertEquals("{\"USD_EUR\":" + (1 / 1.08) + "}", saved.readLine());
            }

            Spinner spinner = activity.findViewById(R.id.spinner_primaryCurrency);
            assertEquals(2, spinner.getCount());
            // There are two accounts and two spinner entries, so selection 1 is the second
            // currency, EUR.
            spinner.setSelection(1);
            idle();
            assertEquals("EUR", CurrencyManager.getInstance().getPrimaryCurrency());
            assertEquals("EUR", app.getSharedPreferences("finance_data", Context.MODE_PRIVATE).getString("primary_currency_code", null));

            activity.findViewById(R.id.button_refresh_rates).performClick();
            assertEquals("Manual refresh available once per hour", ShadowToast.getTextOfLatestToast());
            // The refused refresh leaves the shown rate unchanged.
            assertEquals("\n1 USD = " + (1 / 1.08) + " EUR", rates.getText().toString());

            // The bogus 2.0 rate and the zero saved time make the next refresh run. Seeing 1/1.08
            // again proves the rate was downloaded, not just redrawn from memory.
            CurrencyManager.getInstance().getRates().put("USD_EUR", 2.0);
            CurrencyManager.getInstance().setLastRatesSavedTime(0);
            activity.findViewById(R.id.button_refresh_rates).performClick();
            until("downloaded rates", () -> rates.getText().toString().equals("\n1 USD = " + (1 / 1.08) + " EUR"));

            CurrencyManager.getInstance().getRates().clear();
            CurrencyManager.getInstance().setLastRatesSavedTime(0);
            // With no rates in memory and a zero saved time, starting MainActivity is expected to
            // restore the rate and set a new saved time.
            Robolectric.buildActivity(MainActivity.class).setup();
            assertEquals(1 / 1.08, CurrencyManager.getInstance().getRate("USD", "EUR"), 1e-12);
            assertTrue(CurrencyManager.getInstance().getLastRatesSavedTime() > 0);
        } finally {
            // Stopping the server and clearing the property keeps later tests from reaching this
            // stub.
            server.stop(0);
            System.clearProperty("itsme.rates.url");
        }
    }
}
