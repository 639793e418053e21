/*
 * Lists financial accounts, lets the user add or edit them, and picks a primary currency, showing
 * exchange rates between the accounts' currencies. onCreate wires a live account list to
 * updateAccounts, which refreshes the adapter, rebuilds the currencies list that also backs the
 * spinner, and calls fetchRates. fetchRates either prints stored rates or starts ExchangeRateTask,
 * whose result goes to showRates to be shown, stored and timestamped. That timestamp limits the
 * manual refresh to one run per hour. Account edits come back through one AccountListener held by
 * the adapter, which is also reattached to an edit sheet restored after recreation.
 */
package almetix.haze.itsme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import almetix.haze.itsme.features.Feature;
import almetix.haze.itsme.features.FeatureMessages;
import almetix.haze.itsme.tasks.ExchangeRateTask;
import almetix.haze.itsme.ui.AccountDialog;
import almetix.haze.itsme.data.CurrencyManager;
import almetix.haze.itsme.data.FormatUtils;
import almetix.haze.itsme.data.db.Account;
import almetix.haze.itsme.data.db.AccountUtils;
import almetix.haze.itsme.data.db.AccountViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class AccountAndCurrencyActivity extends AppCompatActivity implements CurrencyManager.CurrencyChangeListener {
    /**
     * Number of accounts from the last list update; it stays -1 until the first list arrives, so
     * the limit check in onNewAccountClicked lets a new account through before any data has
     * loaded.
     */
    private int accountCount = -1;
    /**
     * Distinct currency codes of the accounts in first-seen order; this same list object backs the
     * spinner adapter, so changes made here appear there after notifyDataSetChanged.
     */
    private List<String> currencies;

    /**
     * New Account Clicked
     *
     * @param viewModel account viewmodel
     * @param view      button view
     */
    private void onNewAccountClicked(final AccountViewModel viewModel, View view) {
        // Adding is allowed while the count is below 3 (including -1 before loading) or when the
        // feature check passes; otherwise a dialog explains that the feature is unavailable.
        if (accountCount < 3 || FeatureMessages.getInstance().isAvailable(Feature.multipleFinancialAccounts)) {
            AccountDialog dialog = new AccountDialog();
            dialog.setListener(new AccountDialog.AccountListener() {
                @Override
                public void onAccountSaved(long id, String name, String currencyId, String description, double initialBalance) {
                    // The new account gets no id here; the id passed to onAccountSaved is ignored
                    // on this path.
                    Account account = new Account();
                    account.setName(name);
                    account.setDescription(description);
                    account.setCurrency(currencyId);
                    account.setInitialBalance(initialBalance);

                    viewModel.insert(account);
                }

                @Override
                public void onAccountDeleted(long id) {

                }
            });
            dialog.show(getSupportFragmentManager(), "new_finance_account");
            return;
        }

        new com.google.android.material.dialog.MaterialAlertDialogBuilder(this)
                .setTitle(FeatureMessages.getInstance().getComingSoonMessage())
                .setMessage(FeatureMessages.getInstance().getUnavailableMessage(Feature.multipleFinancialAccounts))
                .setPositiveButton("OK", null).show();

    }

    private void updateAccounts(final AccountAdapter accountAdapter, ArrayAdapter adapter, Spinner spinner, List<Account> accounts) {
        accountCount = accounts.size();
        accountAdapter.setAccounts(accounts.toArray(new Account[]{}));
        // The list is rebuilt in place rather than replaced, because the spinner adapter holds
        // this exact list; accounts in USD, EUR and USD give the list USD, EUR.
        currencies.clear();
        for (Account account : accounts) {
            if (!currencies.contains(account.getCurrency())) {
                currencies.add(account.getCurrency());
            }
        }

        // fetch exchange rate data
        fetchRates(true);

        // raise data change
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.notifyDataSetChanged();

        // set selection
        for (int i = 0; i < currencies.size(); i++) {
            // Selects the spinner entry equal to the stored primary currency; if none matches, the
            // spinner keeps its current position.
            if (currencies.get(i).equals(CurrencyManager.getInstance().getPrimaryCurrency())) {
                spinner.setSelection(i);
                break;
            }
        }
    }


    //
    // fetch exchange rates
    //
    private void fetchRates(boolean useStored) {
        // Returns when called before onCreate has created the list.
        if (currencies == null) {
            return;
        }

        final TextView textView = findViewById(R.id.textExRates);
        textView.setText("Loading data from online...");

        // Builds each unordered pair once, with the earlier code first: USD, EUR, JPY give
        // USD_EUR, USD_JPY and EUR_JPY, that is n*(n-1)/2 keys. With one currency the list is
        // empty, and containsAll of an empty list is true, so the stored branch runs when
        // useStored is set.
        List<String> exchanges = new ArrayList<>();
        for (int i = 0; i < currencies.size(); i++) {
            for (int j = i+1; j < currencies.size(); j++) {
                exchanges.add(currencies.get(i)+"_"+currencies.get(j));
            }
        }

        // use stored data so that it isn't downloaded multiple times
        final HashMap<String, Double> rates = CurrencyManager.getInstance().getRates();
        // Prints every stored key, not only the requested pairs, and leaves the saved time
        // unchanged. A refresh passes useStored false and always downloads.
        if (useStored && rates.keySet().containsAll(exchanges)) {
            String output = "";

            // show rates
            for (String k:rates.keySet()) {
                output += "\n"
                        +"1 " + k.split("_")[0] + " = " + rates.get(k) + " " + k.split("_")[1];
            }

            textView.setText(output);
            return;
        }

        // fetch rates
        new ExchangeRateTask(map -> showRates(textView, map)).execute(exchanges.toArray(new String[]{}));
    }

    /**
     * Receives the task's result and shows every key in the same format as fetchRates. It then
     * replaces and saves the stored rates, registers this activity for primary currency changes,
     * and saves the current time that onRefreshClicked compares against. The raw map's keys are
     * cast to strings.
     */
    private void showRates(TextView textView, HashMap rates) {
        String output = "";

        // show rates
        for (String k:(Set<String>)rates.keySet()) {
            output += "\n"
                    +"1 " + k.split("_")[0] + " = " + rates.get(k) + " " + k.split("_")[1];
        }

        textView.setText(output);

        CurrencyManager.getInstance().setRates(rates);
        CurrencyManager.getInstance().saveRates(this);
        // The manager keeps one entry for this activity, and onDestroy removes it.
        CurrencyManager.getInstance().addListener(this);
        CurrencyManager.getInstance().setLastRatesSavedTime(System.currentTimeMillis());
        CurrencyManager.getInstance().saveLastRatesSavedTime(this);
    }

    @Override
    public void onPrimaryCurrencyChanged(String newCurrency) {
        // Same selection as updateAccounts: a code not in the list leaves the spinner as it was.
        if (currencies.contains(newCurrency)) {
            ((Spinner) findViewById(R.id.spinner_primaryCurrency)).setSelection(currencies.indexOf(newCurrency));
        }
    }

    private void onRefreshClicked(View view) {
        long refreshAllowedAt = CurrencyManager.getInstance().getLastRatesSavedTime();
        // A refresh is allowed one hour (3,600,000 ms) after the last save: if the save was at
        // time T, a click before T + 3,600,000 only shows the toast.
        refreshAllowedAt += 60*60*1000;
        if (refreshAllowedAt > System.currentTimeMillis()) {
            Toast.makeText(this, "Manual refresh available once per hour", Toast.LENGTH_SHORT).show();
            return;
        }

        // Downloads even when every pair is already stored.
        fetchRates(false);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    @Override
    protected void onDestroy() {
        // Removes the listener added in showRates, so the manager stops calling this activity once
        // it is destroyed.
        CurrencyManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_account_and_currency);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        }

        // Created before the spinner adapter and the observer below use it; fetchRates and
        // onPrimaryCurrencyChanged rely on it being non-null.
        currencies = new ArrayList<>();

        final AccountViewModel viewModel = ViewModelProviders.of(this).get(AccountViewModel.class);

        // initialize account recycler view
        RecyclerView accountView = findViewById(R.id.recycler_account_items);
        final AccountAdapter accountAdapter = new AccountAdapter(this);
        accountView.setAdapter(accountAdapter);
        accountView.setLayoutManager(new LinearLayoutManager(this));

        accountAdapter.setListener(new AccountDialog.AccountListener() {
            @Override
            public void onAccountSaved(long id, String name, String currencyId, String description, double initialBalance) {
                // An id of -1 has no stored account to update, so the edit is dropped; an edit
                // whose id finds no account in the adapter's current array is dropped as well.
                if (id == -1L) {
                    return;
                }
                Account account = AccountUtils.getAccountById(id, accountAdapter.getAccounts());
                if (account == null) {
                    return;
                }
                account.setName(name);
                account.setCurrency(currencyId);
                account.setDescription(description);
                account.setInitialBalance(initialBalance);

                viewModel.update(account);
            }

            @Override
            public void onAccountDeleted(long id) {
                // Looks the account up by id in the adapter's current array and passes the result
                // on to delete.
                Account account = AccountUtils.getAccountById(id, accountAdapter.getAccounts());
                viewModel.delete(account);
            }
        });

        // An edit sheet that the framework restored after recreation lost its listener with the
        // old activity, so it gets this one.
        AccountDialog restored = (AccountDialog) getSupportFragmentManager().findFragmentByTag("new_account_fragment");
        if (restored != null) restored.setListener(accountAdapter.listener);

        // handle new account
        findViewById(R.id.button_new_account).setOnClickListener(v ->
                onNewAccountClicked(viewModel, v));

        // initialize combobox for primary currency with currency data
        ArrayAdapter<String> primaryCurrencyAdapter = new ArrayAdapter<>(
                this, R.layout.item_singleline_text, currencies);
        Spinner spinner = findViewById(R.id.spinner_primaryCurrency);
        spinner.setAdapter(primaryCurrencyAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the currency code from the selected row's text, so the row view must be a
                // TextView; each selection is stored and saved at once.
                String s = ((TextView)view).getText().toString();
                CurrencyManager.getInstance().setPrimaryCurrency(s);
                // also save to configuration
                CurrencyManager.getInstance().savePrimaryCurrency(AccountAndCurrencyActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // handle refresh button
        findViewById(R.id.button_refresh_rates).setOnClickListener(v -> onRefreshClicked(v));

        // listener for live data
        viewModel.getAccounts().observe(this, accounts ->
                updateAccounts(accountAdapter, primaryCurrencyAdapter, spinner, accounts));
    }

    /**
     * Adapter over a plain account array that setAccounts replaces whole. onCreateViewHolder and
     * onBindViewHolder hand off to inflateHolder and bindAccount, and a tap on a row opens the
     * edit sheet with the shared listener.
     */
    class AccountAdapter extends RecyclerView.Adapter {
        private Account[] accounts;
        /**
         * The listener given to every edit sheet; onCreate also gives it to a sheet restored under
         * the same tag.
         */
        private AccountDialog.AccountListener listener;
        private LayoutInflater inflater;

        class AccountViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView currencyView;
            TextView balanceView;
            TextView recordCountView;
            View itemView;

            AccountViewHolder(View itemView) {
                super(itemView);

                this.itemView = itemView;
                nameView = itemView.findViewById(R.id.textName);
                currencyView = itemView.findViewById(R.id.textCurrency);
                recordCountView = itemView.findViewById(R.id.textRecordCount);
                balanceView = itemView.findViewById(R.id.textBalance);
            }

        }

        AccountAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public AccountViewHolder inflateHolder(ViewGroup parent, int viewType) {
            // set view
            View view = inflater.inflate(R.layout.item_financial_account, parent, false);

            return new AccountViewHolder(view);
        }

        private void showAccountDialog(int position, View view) {
            // The sheet uses the tag new_account_fragment, which is the tag onCreate searches for
            // when it reattaches this listener after recreation.
            AccountDialog dialog = AccountDialog.newInstance(accounts[position], listener);

            dialog.show(AccountAndCurrencyActivity.this.getSupportFragmentManager(),
                    "new_account_fragment");
        }

        @SuppressLint("SetTextI18n")
        public void bindAccount(AccountViewHolder holder, int position) {
            if (accounts == null) {
                return;
            }

            holder.nameView.setText(accounts[position].getName());
            holder.currencyView.setText(accounts[position].getCurrency());
            // The balance line is the description followed by the sum of getBalance and
            // getInitialBalance, formatted: a balance of 50 and an initial balance of 100 format
            // 150.
            holder.balanceView.setText(accounts[position].getDescription()
                    + " " + FormatUtils.formatAmount(
                        accounts[position].getBalance()+accounts[position].getInitialBalance()));
            // The record count view is hidden on every row.
            holder.recordCountView.setVisibility(View.GONE);

            // set on click
            holder.itemView.setOnClickListener(v -> showAccountDialog(position, v));
        }

        public void setListener(AccountDialog.AccountListener listener) {
            this.listener = listener;
        }

        public void setAccounts(Account[] accounts) {
            this.accounts = accounts;
            // update adapter
            notifyDataSetChanged();
        }

        public Account[] getAccounts() {
            return accounts;
        }

        @Override
        public int getItemCount() {
            // Zero rows until the first setAccounts call.
            if (accounts == null) {
                return 0;
            }

            return accounts.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindAccount((AccountViewHolder)holder, position);
        }
    }

}
