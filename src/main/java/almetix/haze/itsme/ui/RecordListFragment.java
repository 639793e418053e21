/*
 * Shows the finance records of one account, or of every account when the id is -1, along with an
 * income and expense summary and a per-day chart for the shared date range. onCreateView builds
 * the list and subscribes to four LiveData sources: records, accounts, categories and the date
 * range. Each delivery stores its value and calls updateSummary, which does nothing until all four
 * have arrived. After that it refills the adapter and starts a SpendingSummaryTask, which reports
 * back through onSummaryReady and onSlicesReady. onSlicesReady appends to the text that
 * onSummaryReady sets, so it depends on arriving after it.
 */
package almetix.haze.itsme.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import almetix.haze.itsme.NewFinanceRecordActivity;
import almetix.haze.itsme.R;
import almetix.haze.itsme.data.CategoryTotal;
import almetix.haze.itsme.data.DateRange;
import almetix.haze.itsme.data.DateRangeViewModel;
import almetix.haze.itsme.data.FormatUtils;
import almetix.haze.itsme.data.db.Account;
import almetix.haze.itsme.data.db.AccountViewModel;
import almetix.haze.itsme.data.db.Category;
import almetix.haze.itsme.data.db.CategoryViewModel;
import almetix.haze.itsme.data.db.FinanceRecord;
import almetix.haze.itsme.data.db.FinanceViewModel;
import almetix.haze.itsme.tasks.SpendingSummaryTask;
import almetix.haze.itsme.tasks.SummaryListener;
import almetix.haze.itsme.widget.DualBarChart;
import almetix.haze.itsme.widget.IncomeExpenseCard;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

/**
 * Content of one Finance tab: the records of one account, or of every account for -1, with a
 * summary and chart for the date range chosen in the app bar.
 */
public class RecordListFragment extends Fragment implements SummaryListener {

    /**
     * -1 means every account. It selects getAllRecords instead of one account's records, and the
     * same value goes to the card, the adapter and the summary task.
     */
    private long accountId = -1;
    /**
     * These four stay null until their LiveData first delivers, and updateSummary treats a null as
     * not ready yet.
     */
    private DateRange range;
    private List<FinanceRecord> records;
    private List<Account> accounts;
    private List<Category> categories;

    private FinanceRecordAdapter adapter;
    private TextView textSummary;
    private DualBarChart chart;

    /**
     * The id is kept in the arguments bundle instead of only in a field, because the framework
     * restores arguments when the fragment is recreated; onCreateView reads it back.
     */
    public static RecordListFragment newInstance(long accountId) {
        RecordListFragment fragment = new RecordListFragment();
        Bundle args = new Bundle();
        args.putLong("accountId", accountId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_record_list, container, false);
        // With no arguments the fragment keeps -1 and lists every account.
        if (getArguments() != null) accountId = getArguments().getLong("accountId", -1);

        IncomeExpenseCard card = rootView.findViewById(R.id.cardFinance);
        card.setSpecificAccountId(accountId);
        chart = card.findViewById(R.id.dualBarChart);
        textSummary = rootView.findViewById(R.id.textSummary);

        adapter = new FinanceRecordAdapter(getContext());
        adapter.setSelectedAccountId(accountId);
        // A row click gives back only its adapter position, which openRecord turns back into the
        // record.
        adapter.setOnItemClickListener((pos, view) -> openRecord(pos));
        RecyclerView recordView = rootView.findViewById(R.id.recycler_records);
        recordView.setAdapter(adapter);
        recordView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The record, account and category view models are scoped to this fragment. Only the date
        // range model below is taken from the activity, so every tab reads and reacts to the same
        // range.
        FinanceViewModel financeViewModel = ViewModelProviders.of(this).get(FinanceViewModel.class);
        LiveData<List<FinanceRecord>> recordData = accountId == -1 ? financeViewModel.getAllRecords() : financeViewModel.getRecordsByAccount(accountId);
        // Each delivery replaces the whole stored list and reruns updateSummary, so any change
        // rebinds the adapter and starts a fresh task. The observer is tied to the view lifecycle
        // and stops when the view is destroyed.
        recordData.observe(getViewLifecycleOwner(), records -> {
            this.records = records;
            updateSummary();
        });
        ViewModelProviders.of(this).get(AccountViewModel.class).getAccounts().observe(getViewLifecycleOwner(), accounts -> {
            this.accounts = accounts;
            updateSummary();
        });
        ViewModelProviders.of(this).get(CategoryViewModel.class).getAllCategories().observe(getViewLifecycleOwner(), categories -> {
            this.categories = categories;
            updateSummary();
        });
        ViewModelProviders.of(getActivity()).get(DateRangeViewModel.class).getDateRangeLiveData().observe(getViewLifecycleOwner(), range -> {
            this.range = range;
            updateSummary();
        });
        return rootView;
    }

    /**
     * Opens the record editor with the clicked record in the "financeRecord.edit" extra, which
     * puts the editor in edit mode for that record.
     */
    private void openRecord(int position) {
        Intent intent = new Intent(getContext(), NewFinanceRecordActivity.class);
        intent.putExtra("financeRecord.edit", adapter.getRecord(position));
        startActivity(intent);
    }

    // The adapter is fed only once all have arrived: it reads the categories of every row it binds.
    private void updateSummary() {
        // All four must be present: the adapter reads categories and accounts for every row it
        // binds, and the task needs the range to bucket records by day.
        if (range == null || records == null || accounts == null || categories == null) return;
        adapter.setCategories(categories);
        adapter.setAccounts(accounts);
        adapter.setRecords(records);
        // The task gets arrays built from the current lists and answers through this fragment's
        // SummaryListener methods. A new task starts on every update, so several may be running
        // when data changes in quick succession.
        new SpendingSummaryTask(range, accountId, categories.toArray(new Category[0]), accounts.toArray(new Account[0]), this)
                .execute(records.toArray(new FinanceRecord[0]));
    }

    @Override
    public void onSummaryReady(BigDecimal totalIncome, BigDecimal totalExpense, double[] incomeByDay, double[] expenseByDay, String rangeLabel) {
        // setText replaces the whole summary, dropping the slice lines from an earlier run before
        // this run's slices are appended.
        textSummary.setText(rangeLabel + "\nIncome: " + FormatUtils.formatAmount(totalIncome.doubleValue())
                + "\nExpense: " + FormatUtils.formatAmount(totalExpense.doubleValue()));
        // Both arrays go straight to the chart, which needs the expense array to have at least as
        // many entries as the income array.
        chart.setData(incomeByDay, expenseByDay);
    }

    @Override
    public void onSlicesReady(CategoryTotal[] set) {
        for (CategoryTotal slice : set) {
            // Slices with a zero total add no line.
            if (slice.total == 0) continue;
            // Locale.ENGLISH keeps a dot as the decimal mark whatever the device locale is. For
            // example, a percentage of 12.34 prints as " (12.3%)".
            textSummary.append("\n" + slice.label + ": " + FormatUtils.formatAmount(slice.total)
                    + String.format(Locale.ENGLISH, " (%.1f%%)", slice.percentage));
        }
    }
}
