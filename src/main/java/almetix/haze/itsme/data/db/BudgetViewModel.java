/*
 * Gives UI code the budget list and the write operations by delegating to a BudgetRepository built
 * from the application. As an AndroidViewModel, it creates the repository and its LiveData once
 * and keeps them for the life of the view model.
 */
package almetix.haze.itsme.data.db;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

public class BudgetViewModel extends AndroidViewModel {

    private BudgetRepository repository;
    private LiveData<List<Budget>> budgets;

    public BudgetViewModel(Application application) {
        super(application);
        repository = new BudgetRepository(application);
        budgets = repository.getAllBudgets();
    }

    public void insert(Budget b)
    {
        repository.insert(b);
    }

    public void update(Budget... b) {
        repository.update(b);
    }

    public void delete(Budget... b)
    {
        repository.delete(b);
    }

    public LiveData<List<Budget>> getBudgets() {
        return this.budgets;
    }
}
