/*
 * Keeps a static snapshot of the accounts array and of pending balances keyed by account id, both
 * set from outside through setAccounts and setBalanceUpdates. refreshBalances does nothing until
 * both are set. It then writes each cached account's balance from the map and saves the array
 * through the activity's AccountViewModel. formatTotals sums the cached accounts per currency, and
 * the lookup helpers search a caller-given array by id or by trimmed, lower-cased name, stopping
 * at the first match.
 */
package almetix.haze.itsme.data.db;

import android.app.Activity;
import android.util.LongSparseArray;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import almetix.haze.itsme.data.CurrencyManager;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Util class to access all saved accounts.
 */
public class AccountUtils {
    /**
     * Maps account id to new balance; the BigDecimal values become doubles only when
     * refreshBalances applies them.
     */
    private static LongSparseArray<BigDecimal> balanceUpdates;
    private static Account[] accounts;

    /**
     * Returns Account Id by a name. If no account has #name, -1 will be returned.
     *
     * @param name Name of the Account.
     * @return Id of the Account.
     */
    public static long findIdByName(String name, Account[] accountArray) {
        if (accountArray != null)
            for (Account account : accountArray) {
                // Both sides are trimmed and lower-cased, so " Cash " matches "cash". name must be
                // non-null when the array has elements, and -1 comes back for a null array or no
                // match.
                if (account.getName().trim().toLowerCase().equals(name.trim().toLowerCase())) {
                    return account.getId();
                }
            }
        return -1;
    }

    public static String formatTotals() {
        // Returns "---" until setAccounts has supplied an array.
        if (accounts == null) {
            return "---";
        }

        // Each currency key sums balance plus initial balance. EUR accounts (10, 5) and (2, 0) and
        // a USD account (3, 1) give {EUR: 17.0, USD: 4.0}.
        HashMap<String, Double> totals = new HashMap<>();
        for (Account account : accounts) {
            if (totals.containsKey(account.getCurrency()))
                totals.put(account.getCurrency(), totals.get(account.getCurrency()) + (account.getBalance() + account.getInitialBalance()));
            else totals.put(account.getCurrency(), account.getBalance() + account.getInitialBalance());
        }

        return CurrencyManager.getInstance().formatTotalInPrimary(totals);
    }

    public static String getNameById(long id, Account[] accountArray) {
        if (accountArray != null)
            for (Account account : accountArray) {
                if (account.getId() == id) {
                    return account.getName();
                }
            }
        System.out.println("Unknown at id :" + id + " array : " + Arrays.deepToString(accountArray));
        return "UNKNOWN";
    }

    public static void refreshBalances(Activity activity) {
        if (balanceUpdates == null || accounts == null) return;
        for (Account a : accounts) {
            // Accounts missing from the map are set to 0, not left alone. With updates {1: 20} and
            // accounts 1 and 2, account 1 becomes 20.0 and account 2 becomes 0.0.
            if (balanceUpdates.indexOfKey(a.getId()) >= 0) {
                a.setBalance(balanceUpdates.get(a.getId()).doubleValue());
                System.out.println("BALANCE CHANGED " + a.getId() + " --> " + a.getBalance());
            } else {
                System.out.println("not found account " + a.getId());
                a.setBalance(0);
            }
        }

        System.out.println("BALANCE UPDATED " + Arrays.deepToString(accounts));
        // The activity must be a FragmentActivity or the cast throws; all changed elements are
        // saved in one update call.
        ViewModelProviders.of((FragmentActivity) activity).get(AccountViewModel.class).update(accounts);
    }

    public static void setBalanceUpdates(LongSparseArray<BigDecimal> balanceUpdates) {
        AccountUtils.balanceUpdates = balanceUpdates;
    }

    public static void setAccounts(Account[] accounts, Activity activity) {
        AccountUtils.accounts = accounts;
    }

    public static String getCurrencySymbolById(long id, Account[] accountArray) {
        if (accountArray != null)
            for (Account account : accountArray) {
                if (account.getId() == id) {
                    // Returns the description, which FinanceAccountDaoImpl stores in the
                    // currencySymbol column, or an empty string when nothing matches.
                    return account.getDescription();
                }
            }
        return "";
    }

    public static boolean containsName(String name, Account[] accountArray) {
        // Unlike findIdByName and getAccountByName, a null name here returns false instead of
        // being trimmed.
        if (accountArray == null || name == null) {
            return false;
        }
        for (Account account : accountArray) {
            if (account.getName().trim().toLowerCase().equals(name.trim().toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public static Account getAccountById(long id, Account[] accountArray) {
        if (accountArray == null) return null;
        for (Account account : accountArray) {
            if (account.getId() == id) return account;
        }
        return null;
    }

    public static Account getAccountByName(String name, Account[] accountArray) {
        if (accountArray == null) return null;
        for (Account account : accountArray) {
            if (account.getName().trim().toLowerCase().equals(name.trim().toLowerCase()))
                return account;
        }
        return null;
    }
}
