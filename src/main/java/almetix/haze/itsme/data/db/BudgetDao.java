package almetix.haze.itsme.data.db;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * BudgetDaoImpl runs each varargs write in one transaction, so if one budget fails the whole call
 * is rolled back.
 */
public interface BudgetDao {

    /**
     * Insert the given budgets
     * @param budgets The budgets we are adding
     */
    public void insert(Budget... budgets);

    /**
     * Update the given budgets
     * @param budgets The budgets we are updating
     */
    public void update(Budget... budgets);

    /**
     * Delete the given budgets
     * @param budgets The budgets we are deleting
     */
    public void delete(Budget... budgets);

    /**
     * Fetches all the budgets
     * @return All stored budgets
     */
    public Budget[] getAll();

    /**
     * Observe all the budgets
     * @return LiveData list of all stored budgets
     */
    public LiveData<List<Budget>> observeAll();
}
