/*
 * Hosts a tabbed pager of record lists and turns entries from the transaction dialog into finance
 * records. The account list observed from AccountViewModel drives setupPager, which keeps its last
 * snapshot in `accounts`. Tab selection, currency lookups in createRecord and the pager's item ids
 * all read that snapshot, with tab 0 reserved for the unfiltered "ALL" page. Selecting a tab
 * stores an account id, and the floating add button passes that id to the new-record dialog.
 * Income and expense entries are saved at once; transfers are built unsaved and opened in
 * NewFinanceRecordActivity for further editing.
 */
package almetix.haze.itsme.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import almetix.haze.itsme.NewFinanceRecordActivity;
import almetix.haze.itsme.R;
import almetix.haze.itsme.data.CurrencyManager;
import almetix.haze.itsme.data.db.Account;
import almetix.haze.itsme.data.db.AccountUtils;
import almetix.haze.itsme.data.db.AccountViewModel;
import almetix.haze.itsme.data.db.FinanceRecord;
import almetix.haze.itsme.data.db.FinanceViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FinanceFragment extends Fragment implements TabLayout.OnTabSelectedListener, TransactionDialog.TransactionListener {

    /**
     * Set in onAttach from the host context and cleared in onDetach; each tab selection is
     * reported to it by position.
     */
    private FinanceTabListener listener;
    private TabLayout tabLayout;
    /**
     * -1 stands for the "ALL" tab; any other value is the id of the account whose tab is selected,
     * passed to TransactionDialog when a new record is started.
     */
    private long selectedAccountId = -1;
    /**
     * Accounts in tab order: entry i belongs to tab i + 1, because tab 0 is "ALL".
     */
    Account[] accounts;


    public static FinanceFragment newInstance() {
        return new FinanceFragment();
    }

    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_financial, container, false);

        viewPager = rootView.findViewById(R.id.viewpager);
        // A new pager has no adapter yet, so the next account list must build its tabs.
        accounts = null;
        // Observing with the view lifecycle owner removes this observer when the view is
        // destroyed, so each onCreateView registers exactly one live observer.
        ViewModelProviders.of(this).get(AccountViewModel.class).getAccounts().observe(getViewLifecycleOwner(), accounts -> {
            onAccountsLoaded(accounts);
        });
        tabLayout = rootView.findViewById(R.id.tabs);
        // The tabs take their labels from the adapter's page titles and follow every adapter that
        // setupPager installs later.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);
        return rootView;
    }

    @Override
    public void onAmountEntered(double amount, long categoryId, long transactionFromId, long accountId, TransactionDialog.TransactionType tranType) {
        // The record is saved at once; a null result needs no handling here because createRecord
        // has already shown the error.
        createRecord(amount, categoryId, transactionFromId, accountId, tranType, true);
    }

    /**
     * Returns null after showing a toast when validation or the rate lookup fails. Checks run in
     * order: a category is required unless the entry is a transfer, an account is required, and
     * source and target must differ. For example, categoryId -1 with TRANSFER passes the first
     * check, while accountId 5 with transactionFromId 5 fails the third.
     */
    private FinanceRecord createRecord(double amount, long categoryId, long transactionFromId, long accountId, TransactionDialog.TransactionType tranType, boolean save) {
        FinanceRecord record;
        try {
            Calendar mcurrentTime = Calendar.getInstance();
            record = new FinanceRecord();
            if (categoryId == -1 && tranType != TransactionDialog.TransactionType.TRANSFER) throw new Exception("Category not found");
            if (accountId == -1) throw new Exception("Account not found");
            if (accountId == transactionFromId) throw new Exception("Can't transfer within same account");
            record.setCategoryId(categoryId);
            record.setPrice(amount);
            record.setTimestamp(mcurrentTime.getTimeInMillis());
            // INCOME and EXPENSE map to their record types; any other dialog type becomes
            // TRANSFER.
            FinanceRecord.RecordType type = (tranType == TransactionDialog.TransactionType.INCOME ? FinanceRecord.RecordType.INCOME :
                    (tranType == TransactionDialog.TransactionType.EXPENSE ? FinanceRecord.RecordType.EXPENSE : FinanceRecord.RecordType.TRANSFER));
            record.setType(type);
            record.setAccountId(accountId);
            record.setTransactionFrom(transactionFromId);
            // Only entries with a source account get a rate, converting from the source account's
            // currency to the target's; both ids are looked up in the snapshot from setupPager,
            // and any exception thrown here ends in the same toast.
            if (transactionFromId != -1) record.setExchangeRate(CurrencyManager.getInstance().getRate(AccountUtils.getAccountById(transactionFromId, this.accounts).getCurrency(), AccountUtils.getAccountById(accountId, this.accounts).getCurrency()));
            if (save) ViewModelProviders.of(this).get(FinanceViewModel.class).insert(record);
            return record;
        } catch (Exception exception) {
            Toast.makeText(getContext(), "Error while saving : " + exception.getMessage(), Toast.LENGTH_LONG).show();
            exception.printStackTrace();
        }
        return null;
    }

    @Override
    public void onTransferEntered(double amount, long categoryId, long transactionFromId, long accountId, TransactionDialog.TransactionType tranType) {
        // The transfer is built without saving and handed to the editing screen flagged to be
        // saved as a new record; null means validation failed and the user has already seen the
        // error.
        FinanceRecord record = createRecord(amount, categoryId, transactionFromId, accountId, tranType, false);
        if (record == null) return;
        Intent intent = new Intent(getContext(), NewFinanceRecordActivity.class);
        intent.putExtra("financeRecord.edit", record);
        intent.putExtra("financeRecord.saveAsNew", true);
        startActivity(intent);
    }

    private void setupPager(ViewPager viewPager, List<Account> accounts) {
        // Only rebuild the tabs when the account list actually changed
        boolean accountsUpdated = false;
        // Lists match only when they have the same length and every position has the same id,
        // name, currency and sort order, so a reorder also counts as a change. For example, two
        // unchanged accounts swapped in order trigger a rebuild.
        if ((this.accounts != null) && (this.accounts.length == accounts.size())) {
            for (int i = 0; i < this.accounts.length; i++) {
                if (!(this.accounts[i].getId() == accounts.get(i).getId() &&
                        this.accounts[i].getName().equals(accounts.get(i).getName()) &&
                        this.accounts[i].getCurrency().equals(accounts.get(i).getCurrency()) &&
                        this.accounts[i].getSortOrder() == accounts.get(i).getSortOrder())) {
                    accountsUpdated = true;
                    break;
                }
            }
        } else {
            accountsUpdated = true;
        }
        if (!accountsUpdated) return;
        // The snapshot is stored before the adapter is built, because getItemId and onTabSelected
        // index into it.
        this.accounts = accounts.toArray(new Account[0]);
        FinancePagerAdapter adapter = new FinancePagerAdapter(getChildFragmentManager());
        // Page 0 is an unfiltered list; account pages follow in list order, which gives the offset
        // of one used by onTabSelected and getItemId.
        adapter.addFragment(new RecordListFragment(), "ALL");
        for (Account account : accounts) {
            adapter.addFragment(RecordListFragment.newInstance(account.getId()), account.getName());
        }

        viewPager.setAdapter(adapter);
    }

    private void onAccountsLoaded(List<Account> accounts) {
        setupPager(viewPager, accounts);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FinanceTabListener; any other host makes attachment
        // fail with a RuntimeException.
        if (context instanceof FinanceTabListener) {
            listener = (FinanceTabListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Wired here because the root view exists by this point, as onCreateView has already
        // returned it.
        getView().findViewById(R.id.fabNew).setOnClickListener(view -> onNewRecordClick(view));
    }

    private void onNewRecordClick(View view) {
        TransactionDialog.newWithAccount(this.selectedAccountId).show(getChildFragmentManager(), "new_record_dialog");
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Example: tab 2 selects accounts[1]; tab 0 clears the selection back to -1.
        selectedAccountId = tab.getPosition() == 0 ? -1 : this.accounts[tab.getPosition() - 1].getId();
        if (listener != null) listener.onFinanceTabSelected(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    public interface FinanceTabListener {
        void onFinanceTabSelected(int position);
    }

    /**
     * Keeps page fragments and titles in two parallel lists, indexed by page position and filled
     * in the same order by addFragment.
     */
    class FinancePagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public FinancePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        // Pages are found again by this id, so an account's page is not reused for another account.
        @Override
        public long getItemId(int position) {
            return position == 0 ? 0 : accounts[position - 1].getId();
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
