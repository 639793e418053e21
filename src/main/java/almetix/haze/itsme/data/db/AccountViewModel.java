package almetix.haze.itsme.data.db;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * View Models acts as a communication center between {@link AccountRepository Repository}
 * and UI.
 * Data can be observed using LiveData, this way UI is automatically changed whenever
 * data changes themselves.
 */
public class AccountViewModel extends AndroidViewModel {
    private AccountRepository repository;

    private LiveData<List<Account>> accounts;

    public AccountViewModel(Application application) {
        super(application);
        repository = new AccountRepository(application);
        // Taken once at construction. getAccounts returns this same LiveData for the view model's
        // lifetime.
        accounts = repository.getAccounts();
    }

    /**
     * Writes are handed to the repository and finish asynchronously; observers see the result
     * through getAccounts.
     */
    public void insert(Account account) {
        repository.insert(account);
    }

    public void update(Account... accounts) {
        repository.update(accounts);
    }

    public void delete(Account... accounts) {
        repository.delete(accounts);
    }

    public LiveData<List<Account>> getAccounts() {
        return accounts;
    }
}
