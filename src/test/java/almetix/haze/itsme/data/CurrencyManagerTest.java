/*
 * Checks CurrencyManager's rate lookup and conversions and AccountUtils' totals using one stored
 * rate, USD_EUR. Both tests set rates on the shared singleton and then change its primary
 * currency, and each assertion depends on the state set just before it.
 */
package almetix.haze.itsme.data;

import org.junit.Test;

import java.util.HashMap;

import almetix.haze.itsme.AppTestBase;
import almetix.haze.itsme.data.db.Account;
import almetix.haze.itsme.data.db.AccountUtils;
import almetix.haze.itsme.data.db.FinanceRecord;

import static org.junit.Assert.assertEquals;

public class CurrencyManagerTest extends AppTestBase {

    private static CurrencyManager withUsdToEur(double rate) {
        HashMap<String, Double> rates = new HashMap<>();
        rates.put("USD_EUR", rate);
        CurrencyManager.getInstance().setRates(rates);
        return CurrencyManager.getInstance();
    }

    private static Account account(String currency, double balance, double initialBalance) {
        Account account = new Account();
        account.setCurrency(currency);
        account.setBalance(balance);
        account.setInitialBalance(initialBalance);
        return account;
    }

    @Test
    public void ratesAreDirectInverseOrOneAndConvertAmountsToPrimary() {
        CurrencyManager manager = withUsdToEur(0.8);
        assertEquals(0.8, manager.getRate("USD", "EUR"), 1e-9);
        // The reverse pair is the inverse of the stored rate, 1 / 0.8 = 1.25, while a pair with no
        // entry and a same-currency pair both give 1.
        assertEquals(1.25, manager.getRate("EUR", "USD"), 1e-9);
        assertEquals(1, manager.getRate("USD", "GBP"), 0);
        assertEquals(1, manager.getRate("EUR", "EUR"), 0);
        // 10 EUR to USD uses 1.25, giving 12.5.
        assertEquals(12.5, manager.convert(10, "EUR", "USD"), 1e-9);

        FinanceRecord record = new FinanceRecord();
        record.setPrice(10);
        record.setTransactionFee(2);
        // The expected values imply USD is primary at first: 10 EUR becomes 12.5 and the fee of 2
        // becomes 2.5. Once EUR is primary, 10 USD becomes 10 × 0.8 = 8.
        assertEquals(12.5, manager.convertAmountToPrimary("EUR", record), 1e-9);
        assertEquals(2.5, manager.convertFeeToPrimary("EUR", record), 1e-9);
        manager.setPrimaryCurrency("EUR");
        assertEquals(8, manager.convertAmountToPrimary("USD", record), 1e-9);
    }

    @Test
    public void accountTotalsAreSummedInThePrimaryCurrency() {
        // With no accounts set, the totals read ---.
        assertEquals("---", AccountUtils.formatTotals());
        CurrencyManager manager = withUsdToEur(0.8);
        AccountUtils.setAccounts(new Account[]{account("USD", 10, 5), account("USD", 2, 0),
                account("EUR", 100, 0), account("GBP", 3, 0)}, null);
        // Each account counts its balance plus its initial balance, converted to the primary
        // currency, and GBP has no rate so it counts at 1: in USD, 15 + 2 + 100 × 1.25 + 3 = 145.
        assertEquals("145", AccountUtils.formatTotals());
        manager.setPrimaryCurrency("EUR");
        // In EUR, 17 × 0.8 + 100 + 3 = 116.6, shown with two decimals because it is not whole.
        assertEquals("116.60", AccountUtils.formatTotals());
    }
}
