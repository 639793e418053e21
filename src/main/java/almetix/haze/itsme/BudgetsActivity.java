/*
 * Shows budgets in a list and passes edits from BudgetEditFragment to the database. onCreate sets
 * budgetViewModel, which onBudgetSaved and onBudgetDeleted use, so those callbacks need onCreate
 * to have run first. Budgets and categories reach BudgetAdapter through separate live observers. A
 * BudgetUpdateTask over the database is started when the screen opens and after every save or
 * delete.
 */
package almetix.haze.itsme;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import almetix.haze.itsme.tasks.BudgetUpdateTask;
import almetix.haze.itsme.ui.BudgetAdapter;
import almetix.haze.itsme.ui.BudgetEditFragment;
import almetix.haze.itsme.data.db.Budget;
import almetix.haze.itsme.data.db.BudgetViewModel;
import almetix.haze.itsme.data.db.Category;
import almetix.haze.itsme.data.db.CategoryViewModel;
import almetix.haze.itsme.data.db.ItsMeRoomDatabase;

import java.util.List;

public class BudgetsActivity extends AppCompatActivity implements BudgetEditFragment.BudgetEditListener {
    /**
     * Assigned in onCreate and null before it; both fragment callbacks call it.
     */
    BudgetViewModel budgetViewModel;

    /**
     * Show the layout for new budget specification
     *
     * @param view button view
     */
    private void onNewBudgetClicked(View view) {
        // A fresh fragment with no budget passed in, shown under the tag new_budget_fragment.
        BudgetEditFragment fragment = new BudgetEditFragment();

        fragment.show(getSupportFragmentManager(), "new_budget_fragment");
    }

    /**
     * Converts each observed category list to the array form that BudgetAdapter.setCategories
     * takes.
     */
    private static void submitCategories(BudgetAdapter budgetAdapter, List<Category> categories) {
        budgetAdapter.setCategories(categories.toArray(new Category[]{}));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_budgets);
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        }

        // initialize recycler
        BudgetAdapter budgetAdapter = new BudgetAdapter(this, getSupportFragmentManager());
        RecyclerView view = this.findViewById(R.id.recycler_allbudgets);
        view.setAdapter(budgetAdapter);
        view.setLayoutManager(new LinearLayoutManager(this));

        // initialize button event handlers
        this.findViewById(R.id.fabNewBudget).setOnClickListener((button) ->
                this.onNewBudgetClicked(button));

        // initialize models to get data
        budgetViewModel = ViewModelProviders.of(this).get(BudgetViewModel.class);
        budgetViewModel.getBudgets().observe(this, budgetAdapter::setBudgets);
        CategoryViewModel categoryModel = ViewModelProviders.of(this).get(CategoryViewModel.class);
        categoryModel.getAllCategories().observe(this, (data) -> submitCategories(budgetAdapter, data));

        // raise update of budget amounts
        new BudgetUpdateTask().execute(ItsMeRoomDatabase.getDatabase(this));
    }

    @Override
    public void onBudgetDeleted(Budget budget) {
        // delete budget information
        budgetViewModel.delete(budget);

        // raise update on budget
        new BudgetUpdateTask().execute(ItsMeRoomDatabase.getDatabase(this));
    }

    @Override
    public void onBudgetSaved(Budget budget, boolean isNew) {
        // isNew chooses between insert and update; either way the update task starts afterwards.
        if (isNew) {
            // insert new budget to database
            budgetViewModel.insert(budget);
        }
        else {
            // update budget on database
            budgetViewModel.update(budget);
        }

        // raise updated budget
        new BudgetUpdateTask().execute(ItsMeRoomDatabase.getDatabase(this));
    }
}
