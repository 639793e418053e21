/*
 * Runs the app's main screen. A toolbar and navigation drawer either swap the dashboard or finance
 * fragment into one container or start other activities. An app-bar spinner turns a chosen period
 * into a DateRange stored on the shared DateRangeViewModel. On creation it shows a notice on first
 * launch, loads currency settings, restores the saved range and seeds default categories and
 * accounts on a background thread. It also observes finance records and accounts, so each change
 * recomputes account balances and hands the account list to AccountUtils.
 */
package almetix.haze.itsme;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;

import almetix.haze.itsme.data.CurrencyManager;
import almetix.haze.itsme.data.DateRange;
import almetix.haze.itsme.data.DateRangeViewModel;
import almetix.haze.itsme.data.db.Account;
import almetix.haze.itsme.data.db.AccountUtils;
import almetix.haze.itsme.data.db.AccountViewModel;
import almetix.haze.itsme.data.db.ActivityDao;
import almetix.haze.itsme.data.db.BudgetDao;
import almetix.haze.itsme.data.db.Category;
import almetix.haze.itsme.data.db.CategoryDao;
import almetix.haze.itsme.data.db.FinanceRecord;
import almetix.haze.itsme.data.db.FinanceRecordDao;
import almetix.haze.itsme.data.db.FinanceViewModel;
import almetix.haze.itsme.data.db.ItsMeRoomDatabase;
import almetix.haze.itsme.data.db.AccountDao;
import almetix.haze.itsme.tasks.AccountBalanceTask;
import almetix.haze.itsme.ui.DashboardFragment;
import almetix.haze.itsme.ui.FinanceFragment;

import java.util.Calendar;
import java.util.List;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, FinanceFragment.FinanceTabListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so that the layout is inflated with the finance theme.
        setTheme(R.style.AppTheme_Finance);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Brings the toolbar's drawer icon in line with the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Only on a fresh start. After recreation the fragment manager restores whichever fragment
        // was showing, and replacing it here would throw that choice away.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, FinanceFragment.newInstance()).commit();
            setTitle("Financial");
        }

        // Date range spinner
        DateRangeViewModel model = ViewModelProviders.of(this).get(DateRangeViewModel.class);
        final Spinner dateSpinner = findViewById(R.id.spinnerDate);
        // The order of these labels must match the pos checks in the listener below. Position 0 is
        // seven days and position 4 is all time, so reordering one without the other gives the
        // wrong range.
        String[] items = new String[]{"Last 7 Days", "Last 30 Days", "Previous Month", "This Month", "All Time"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.item_spinner_appbar, items);
        adapter.setDropDownViewResource(R.layout.item_dropdownlist_singleline);
        dateSpinner.setAdapter(adapter);
        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The month boundaries are rebuilt on every selection, so they follow the current
                // date rather than the moment the activity was created.
                Calendar lastMonthStart = Calendar.getInstance();
                lastMonthStart.add(Calendar.MONTH, -1);
                // With a date of 15 March, the add gives 15 February, and the set moves it to 1
                // February at 00:00:00.
                lastMonthStart.set(lastMonthStart.get(Calendar.YEAR), lastMonthStart.get(Calendar.MONTH), 1, 0, 0, 0);
                Calendar lastMonthEnd = Calendar.getInstance();
                lastMonthEnd.add(Calendar.MONTH, -1);
                // getActualMaximum is read after the one-month shift, so it gives the previous
                // month's length. On 31 March the shift lands on the last day of February, which
                // gives 28 or 29, and the end becomes that day at 23:59:59.
                lastMonthEnd.set(lastMonthEnd.get(Calendar.YEAR), lastMonthEnd.get(Calendar.MONTH),
                        lastMonthEnd.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);
                Calendar thisMonthStart = Calendar.getInstance();
                thisMonthStart.set(thisMonthStart.get(Calendar.YEAR), thisMonthStart.get(Calendar.MONTH), 1, 0, 0, 0);
                Calendar thisMonthEnd = Calendar.getInstance();
                thisMonthEnd.set(thisMonthEnd.get(Calendar.YEAR), thisMonthEnd.get(Calendar.MONTH),
                        thisMonthEnd.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);
                // Positions 0 and 1 pass day counts of 7 and 30, and "All Time" passes -1. The two
                // month options pass explicit start and end calendars.
                if (pos == 0) model.setDateRange(new DateRange(7));
                else if (pos == 1) model.setDateRange(new DateRange(30));
                else if (pos == 2) model.setDateRange(new DateRange(lastMonthStart, lastMonthEnd));
                else if (pos == 3) model.setDateRange(new DateRange(thisMonthStart, thisMonthEnd));
                else if (pos == 4) model.setDateRange(new DateRange(-1));
                // The index is stored next to the range so the spinner can be put back on the same
                // entry later.
                model.setSpinnerIndex(pos);
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });

        // First-time notice
        final SharedPreferences prefs = this.getSharedPreferences("app_data", MODE_PRIVATE);
        // The flag is written right after the notice is shown, so the "ACCEPT & CONTINUE" version
        // appears only once. After that the notice is reachable from the drawer with an "OK"
        // button.
        if (!prefs.getBoolean("fist_time_loaded", false)) {
            showNotice(true);
            prefs.edit().putBoolean("fist_time_loaded", true).apply();
        }

        // Restore currency settings
        CurrencyManager.getInstance().loadPrimaryCurrency(this);
        // Currency rates and their save time are loaded from storage together with the primary
        // currency before any balances are computed from records.
        CurrencyManager.getInstance().loadRates(this);
        CurrencyManager.getInstance().loadLastRatesSavedTime(this);

        // Restored after the listener is attached. The spinner is then moved to the saved index so
        // its label matches the restored range.
        model.restoreSavedDateRange();
        dateSpinner.setSelection(model.getSpinnerIndex());

        // Seed default data on a background thread
        new SeedDataTask(ItsMeRoomDatabase.getDatabase(this)).execute();

        // Observe records and accounts
        FinanceViewModel financeViewModel = ViewModelProviders.of(this).get(FinanceViewModel.class);
        // Every new emission of the record list starts a balance recalculation. Every change to
        // the account list is passed to AccountUtils.
        AccountViewModel accountViewModel = ViewModelProviders.of(this).get(AccountViewModel.class);
        financeViewModel.getAllRecords().observe(this, this::recalculateBalances);
        accountViewModel.getAccounts().observe(this, this::syncAccounts);
    }

    /**
     * Static, so the task keeps no reference to the activity; it holds only the DAOs it is given.
     */
    private static class SeedDataTask extends AsyncTask<Void, Void, Void> {

        private final ActivityDao activityDao;
        private final CategoryDao categoryDao;
        private final AccountDao accountDao;
        private final BudgetDao budgetDao;
        private final FinanceRecordDao financeRecordDao;

        /**
         * The DAOs are taken from the database on the calling thread. Only their queries and
         * inserts run in doInBackground.
         */
        SeedDataTask(ItsMeRoomDatabase db) {
            activityDao = db.getActivityDao();
            categoryDao = db.getCategoryDao();
            accountDao = db.getAccountDao();
            budgetDao = db.getBudgetDao();
            financeRecordDao = db.getFinanceRecordDao();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Seed default categories
            List<Category> allCats = categoryDao.getAll();
            // Defaults are added only into an empty table, so existing categories are never touched.
            if (allCats.isEmpty()) {
                categoryDao.insert(new Category("General",            Color.parseColor("#90a4ae")));
                categoryDao.insert(new Category("Travel & Transport", Color.parseColor("#4fc3f7")));
                categoryDao.insert(new Category("Work & Office",      Color.parseColor("#a1887f")));
                categoryDao.insert(new Category("Life Style",         Color.parseColor("#81c784")));
                categoryDao.insert(new Category("Food & Drink",       Color.parseColor("#ef5350")));
                categoryDao.insert(new Category("Fun & Entertainment",Color.parseColor("#ab47bc")));
                categoryDao.insert(new Category("Vehicle & Insurance",Color.parseColor("#fff176")));
            }

            // Seed default accounts
            Account[] accounts = accountDao.getAll();
            // Accounts are seeded only when the table is empty: a zero-balance USD "Wallet" and
            // "Bank". Existing accounts, including user-created ones, stop this step entirely.
            if (accounts.length == 0) {
                Account wallet = new Account();
                wallet.setBalance(0.0);
                wallet.setCurrency("USD");
                wallet.setDescription("$");
                wallet.setName("Wallet");
                accountDao.insert(wallet);

                Account bank = new Account();
                bank.setBalance(0.0);
                bank.setCurrency("USD");
                bank.setDescription("$");
                bank.setName("Bank");
                accountDao.insert(bank);
            }

            // The task produces no result and posts nothing back to the UI thread.
            return null;
        }
    }

    @Override
    public void onFinanceTabSelected(int position) {
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer. Only when the drawer is already closed does it fall
        // through to the default back behaviour.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The dashboard and finance items replace the container's fragment and set the title. The
        // other items start separate activities or show the notice with an "OK" button. The drawer
        // is closed after any item, including unmatched ones.
        if (id == R.id.nav_camera) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, DashboardFragment.newInstance()).commit();
            setTitle("It's me");
        } else if (id == R.id.nav_fin_dashboard) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, FinanceFragment.newInstance()).commit();
            setTitle("Financial");
        } else if (id == R.id.nav_fin_allrecords) {
            startActivity(new Intent(MainActivity.this, AllRecordsActivity.class));
        } else if (id == R.id.nav_fin_accounts) {
            startActivity(new Intent(MainActivity.this, AccountAndCurrencyActivity.class));
        } else if (id == R.id.nav_about) {
            startActivity(new Intent(MainActivity.this, AboutActivity.class));
        } else if (id == R.id.nav_erl_notice) {
            showNotice(false);
        } else if (id == R.id.nav_budgets) {
            startActivity(new Intent(MainActivity.this, BudgetsActivity.class));
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
        return true;
    }

    private void syncAccounts(List<Account> accounts) {
        // AccountUtils takes an array. Passing a zero-length array lets toArray allocate one of
        // the right size, and an empty list gives an empty array.
        Account[] accountsArray = accounts.toArray(new Account[0]);
        AccountUtils.setAccounts(accountsArray, this);
    }

    private void showNotice(boolean shouldAccept) {
        // shouldAccept only changes the button label. The positive button has no listener, so
        // tapping it just dismisses the dialog either way.
        String buttonText = shouldAccept ? "ACCEPT & CONTINUE" : "OK";
        new MaterialAlertDialogBuilder(this)
                .setTitle("Important Notice")
                .setMessage("\nThis app still under development and this is an experimental release.\nYour app data can be cleared while updating.\n\nYour feedback is highly appreciated")
                .setPositiveButton(buttonText, null)
                .show();
    }

    /**
     * The current records go to AccountBalanceTask as an array, together with a callback that asks
     * AccountUtils to refresh balances.
     */
    private void recalculateBalances(List<FinanceRecord> records) {
        new AccountBalanceTask(
                ItsMeRoomDatabase.getDatabase(this),
                () -> refreshBalances())
                .execute(records.toArray(new FinanceRecord[0]));
    }

    /**
     * Gives the task's callback a single method to call.
     */
    private void refreshBalances() {
        AccountUtils.refreshBalances(this);
    }
}
