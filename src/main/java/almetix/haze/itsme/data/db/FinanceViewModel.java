/*
 * Exposes finance records to UI code through an AndroidViewModel. It builds a
 * FinanceRecordRepository from the application, keeps the all-records LiveData, and forwards
 * per-account queries and all writes to the repository.
 */
package almetix.haze.itsme.data.db;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

public class FinanceViewModel extends AndroidViewModel {

    private FinanceRecordRepository repository;

    private LiveData<List<FinanceRecord>> allRecords;

    public FinanceViewModel(Application application) {
        super(application);
        repository = new FinanceRecordRepository(application);
        // Fetched once at construction, so each getAllRecords call returns the same LiveData
        // instance.
        allRecords = repository.getAllRecords();
    }

    /**
     * Each call builds a new LiveData with its own query, so asking again for the same account
     * does not return the same instance.
     */
    public LiveData<List<FinanceRecord>> getRecordsByAccount(long accId) { return repository.getRecordsByAccount(accId); }
    /**
     * Writes return at once. The work runs on a background task, and the stored result appears
     * later through the observed lists.
     */
    public void insert(FinanceRecord record) { repository.insert(record); }
    public void update(FinanceRecord... records){ repository.update(records); }
    public void delete(FinanceRecord... records){ repository.delete(records); }
    public LiveData<List<FinanceRecord>> getAllRecords() { return allRecords; }

}
