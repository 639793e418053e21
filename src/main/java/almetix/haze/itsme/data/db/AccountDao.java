/*
 * Declares account storage operations: an observed list, a single insert, batch update and delete,
 * and a blocking read of every account as an array.
 */
package almetix.haze.itsme.data.db;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface AccountDao {
    LiveData<List<Account>> observeAll();

    void insert(Account account);

    void update(Account... accounts);

    Account[] getAll();

    void delete(Account... accounts);
}
