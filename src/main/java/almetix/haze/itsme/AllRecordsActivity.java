/*
 * Lists all finance records and creates new ones. Three live sources feed the shared
 * FinanceRecordAdapter: records, categories and accounts, each set separately as it changes. The
 * floating button opens a TransactionDialog whose results come back through this activity's
 * TransactionListener methods. onAmountEntered builds and inserts a record at once, while
 * onTransferEntered builds an unsaved record and opens NewFinanceRecordActivity with it. Tapping a
 * row opens the same editor with that stored record.
 */
package almetix.haze.itsme;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import almetix.haze.itsme.ui.FinanceRecordAdapter;
import almetix.haze.itsme.ui.TransactionDialog;
import almetix.haze.itsme.data.db.AccountViewModel;
import almetix.haze.itsme.data.db.CategoryViewModel;
import almetix.haze.itsme.data.db.FinanceRecord;
import almetix.haze.itsme.data.db.FinanceViewModel;

import java.util.Calendar;

public class AllRecordsActivity extends AppCompatActivity
        implements TransactionDialog.TransactionListener {
    /**
     * Create a financial record from input
     *
     * @param value       value entered
     * @param type        transaction type (example income, expense, transfer)
     */
    private FinanceRecord createRecord(double value,
                                       long categoryId, long sourceAccountId, long accountId,
                                       TransactionDialog.TransactionType type, boolean save) {
        // Validation throws inside the try, so a missing category (-1, except for transfers) or a
        // missing account (-1) ends in a long toast such as Error while saving : Account not
        // found. The method then returns null, which onTransferEntered checks before going on.
        try {
            // create record object
            Calendar calendar = Calendar.getInstance();
            FinanceRecord record = new FinanceRecord();
            if (categoryId == -1 && type != TransactionDialog.TransactionType.TRANSFER) {
                throw new Exception("Category not found");
            }

            if (accountId == -1) {
                throw new Exception("Account not found");
            }

            record.setCategoryId(categoryId);
            record.setPrice(value);
            // The timestamp is the time of this call; no date is passed in.
            record.setTimestamp(calendar.getTimeInMillis());
            // INCOME and EXPENSE map to the matching record types; any other transaction type
            // becomes TRANSFER.
            record.setType(type == TransactionDialog.TransactionType.INCOME ? FinanceRecord.RecordType.INCOME :
                    type == TransactionDialog.TransactionType.EXPENSE ? FinanceRecord.RecordType.EXPENSE : FinanceRecord.RecordType.TRANSFER);
            record.setAccountId(accountId);
            // sourceAccountId is stored as given, with no -1 check, for every type.
            record.setTransactionFrom(sourceAccountId);

            // Only the save path inserts the record; with save false the record exists only in
            // memory and is returned to the caller.
            if (save) {
                // insert
                FinanceViewModel viewModel = ViewModelProviders.of(this).get(FinanceViewModel.class);
                viewModel.insert(record);
            }

            return record;
        }
        catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error while saving : "+e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Show new record dialog
     *
     * @param view button view
     */
    private void onNewRecordClicked(View view) {
        TransactionDialog dialog = new TransactionDialog();

        dialog.show(getSupportFragmentManager(), "new_record_dialog");
    }

    private void openRecord(FinanceRecordAdapter adapter, int position, View view) {
        Intent intent = new Intent(this, NewFinanceRecordActivity.class);
        // The stored record is passed under financeRecord.edit without the saveAsNew flag that
        // onTransferEntered adds.
        intent.putExtra("financeRecord.edit", adapter.getRecord(position));
        startActivity(intent);
    }

    @Override
    public void onAmountEntered(double value, long categoryId, long sourceAccountId, long accountId, TransactionDialog.TransactionType type) {
        // raise on save event
        createRecord(value, categoryId, sourceAccountId, accountId, type, true);
    }

    @Override
    public void onTransferEntered(double value, long categoryId, long sourceAccountId, long accountId, TransactionDialog.TransactionType type) {
        // raise on edit event
        FinanceRecord record = createRecord(value, categoryId, sourceAccountId, accountId, type, false);
        if (record == null) {
            return;
        }

        // start activity
        Intent intent = new Intent(getApplicationContext(), NewFinanceRecordActivity.class);
        intent.putExtra("financeRecord.edit", record);
        // The unsaved record goes to the editor under the same key openRecord uses, with saveAsNew
        // set to true.
        intent.putExtra("financeRecord.saveAsNew", true);
        startActivity(intent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_all_records);
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        }

        setTitle("All Finance Records");

        // initialize new record button
        findViewById(R.id.fabNewRecord).setOnClickListener(view ->
                onNewRecordClicked(view));

        FinanceRecordAdapter adapter = new FinanceRecordAdapter(this);
        // set on click listener
        adapter.setOnItemClickListener((pos, view) -> openRecord(adapter, pos, view));
        RecyclerView recordView = findViewById(R.id.recycler_allrecords);
        recordView.setAdapter(adapter);
        recordView.setLayoutManager(new LinearLayoutManager(this));

        // initialize finance model to get data
        FinanceViewModel viewModel = ViewModelProviders.of(this).get(FinanceViewModel.class);
        // Each observer updates one part of the adapter, and the three may arrive in any order.
        viewModel.getAllRecords().observe(this, records -> adapter.setRecords(records));

        // live data
        CategoryViewModel categoryViewModel = ViewModelProviders.of(this).get(CategoryViewModel.class);
        categoryViewModel.getAllCategories().observe(this,categories -> adapter.setCategories(categories));
        AccountViewModel accountViewModel = ViewModelProviders.of(this).get(AccountViewModel.class);
        accountViewModel.getAccounts().observe(this, accounts -> adapter.setAccounts(accounts));
    }
}
