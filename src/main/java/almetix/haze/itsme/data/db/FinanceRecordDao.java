/*
 * Declares finance record operations: an observed list of all records, an observed list for one
 * account, a single insert, batch update and delete, and a blocking read of every record as an
 * array.
 */
package almetix.haze.itsme.data.db;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface FinanceRecordDao {
    LiveData<List<FinanceRecord>> observeAll();

    /**
     * Matches records whose accountId or transactionFrom equals the given id.
     */
    LiveData<List<FinanceRecord>> observeByAccount(long accountId);

    void insert(FinanceRecord financeRecord);

    void update(FinanceRecord... financeRecords);

    void delete(FinanceRecord... financeRecords);

    FinanceRecord[] getAll();
}
