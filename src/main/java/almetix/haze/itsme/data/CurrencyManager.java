/*
 * Keeps one shared instance that holds exchange rates keyed "FROM_TO", the primary currency code
 * and the listeners told when that code changes. Conversion methods multiply an amount by the rate
 * from getRate, which tries the direct pair, then the inverse of the reverse pair, then falls back
 * to 1. Rates are written as JSON to the private file "recent_ex_rates", while the primary code
 * and last rates save time go to the "finance_data" preferences. Until loadRates or setRates fills
 * the map, every conversion returns the amount unchanged.
 */
package almetix.haze.itsme.data;

import android.content.Context;
import android.content.SharedPreferences;

import almetix.haze.itsme.data.db.FinanceRecord;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class CurrencyManager {


    private static CurrencyManager instance;
    /**
     * Maps a key such as "USD_EUR" to the multiplier that turns one USD amount into EUR.
     */
    private HashMap<String, Double> rates;
    private ArrayList<CurrencyChangeListener> listeners;
    private String primaryCurrency = "USD";
    /**
     * Only set, stored and loaded through its own setters and preference methods; saveRates does
     * not update it.
     */
    private long lastRatesSavedTime = 0;

    private CurrencyManager() {
        this.rates = new HashMap<>();
        this.listeners = new ArrayList<>();
    }

    /**
     * Built lazily on the first call; every later call returns the same object.
     */
    public static CurrencyManager getInstance() {
        if(instance == null)
            instance = new CurrencyManager();
        return instance;
    }

    public double convert(double val, String from, String to) {
        double rate = getRate(from, to);
        // For example, with USD_EUR at 0.9, convert(10, "USD", "EUR") gives 9.0.
        return val * rate;
    }

    public double convertAmountToPrimary(String from, FinanceRecord record) {
        double rate = getRate(from, primaryCurrency);
        return record.getPrice() * rate;
    }

    /**
     * With only EUR_USD = 1.25 stored, getRate("USD", "EUR") finds no direct key and returns 1 /
     * 1.25 = 0.8; a pair missing both ways gives 1.
     */
    public double getRate(String from, String to) {
        if(from == null || to == null || from.equals(to))
            return 1;
        Double rate;
        if(rates.containsKey(from + "_" + to))
            rate = rates.get(from + "_" + to);
        else {
            // fall back to the inverse of the reverse rate
            rate = rates.get(to + "_" + from);
            if(rate != null)
                rate = 1/rate;
        }
        return rate == null ? 1 : rate;
    }

    public void setLastRatesSavedTime(long lastRatesSavedTime) {
        this.lastRatesSavedTime = lastRatesSavedTime;
    }

    public void saveRates(Context activity) {
        //save data using JSON
        JSONObject jsonFile = new JSONObject(rates);
        // MODE_PRIVATE replaces any earlier file; write errors are printed and otherwise ignored.
        try (FileOutputStream fos = activity.openFileOutput("recent_ex_rates", Context.MODE_PRIVATE)) {
            String str = jsonFile.toString();
            fos.write(str.getBytes());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void addListener(CurrencyChangeListener listener) {
        // A listener already in the list, by equals, is not added a second time.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }



    public void setPrimaryCurrency(String primaryCurrency) {
        this.primaryCurrency = primaryCurrency;
        // Listeners are called in the order added, on the caller's thread, even when the code is
        // unchanged.
        for(CurrencyChangeListener listener : this.listeners)
            listener.onPrimaryCurrencyChanged(primaryCurrency);
    }

    public void setRates(HashMap<String, Double> rates) {
        // Keeps the given map itself, so later changes made through the caller's reference show up
        // in conversions.
        this.rates = rates;
    }

    public double convertFeeToPrimary(String from, FinanceRecord record) {
        double rate = getRate(from, primaryCurrency);
        return record.getTransactionFee()* rate;
    }

    public String getPrimaryCurrency() {
        return this.primaryCurrency;
    }

    public String getCurrencySymbol(String code) {
        // Returns c() of the first entry whose a() equals the code, or "~" when none does.
        for (com.a.a.d currency : com.a.a.d.a) {
            if (currency.a().equals(code))
                return currency.c();
        }
        return "~";
    }

    // Sums all amounts converted to the primary currency and formats the result
    public String formatTotalInPrimary(HashMap<String, Double> amounts) {
        double total = 0;
        // With primary "USD", EUR_USD at 1.2 and amounts {USD: 10, EUR: 5}, the total is 10 + 6 =
        // 16, formatted as "16".
        for (String code : amounts.keySet()) {
            if (!code.equals(getPrimaryCurrency())) {
                total += amounts.get(code) * getRate(code, getPrimaryCurrency());
                continue;
            }
            total += amounts.get(code);
        }
        return FormatUtils.formatAmount(total);
    }

    public void loadRates(Context context) {
        // If the file is missing or unreadable the exception is printed and the current rates stay
        // as they were.
        try (InputStreamReader inputStreamReader = new InputStreamReader(context.openFileInput("recent_ex_rates"));
             BufferedReader reader = new BufferedReader(inputStreamReader)) {

            StringBuilder stringBuilder = new StringBuilder();

            String line;
            while ((line = reader.readLine()) != null)
                stringBuilder.append(line);

            JSONObject jo = new JSONObject(stringBuilder.toString());

            Iterator<String> iterator = jo.keys();
            // The old map is replaced only after the JSON parses, then filled key by key; a
            // non-numeric value stops the loop and leaves the map partly filled.
            this.rates = new HashMap<>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                this.rates.put(key, jo.getDouble(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeListener(CurrencyChangeListener listener) {
        this.listeners.remove(listener);
    }

    public long getLastRatesSavedTime() {
        return this.lastRatesSavedTime;
    }

    public void savePrimaryCurrency(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("finance_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // apply() writes in the background, so the value is in memory at once but reaches disk
        // later.
        editor.putString("primary_currency_code", primaryCurrency);
        editor.apply();
    }

    public HashMap<String, Double> getRates() {
        return this.rates;
    }

    public void loadPrimaryCurrency(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("finance_data", Context.MODE_PRIVATE);
        try {
            // Goes through setPrimaryCurrency, so listeners hear about the loaded code; "USD" is
            // used when nothing was saved.
            setPrimaryCurrency(sharedPref.getString("primary_currency_code", "USD"));
        } catch (Exception e) {
            // Reached if the stored value cannot be read as a string, for example when it was
            // saved under another type.
            setPrimaryCurrency("USD");
            e.printStackTrace();
        }
    }

    public void saveLastRatesSavedTime(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("finance_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("last_rates_saved_time", lastRatesSavedTime);
        editor.apply();
    }

    public void loadLastRatesSavedTime(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("finance_data", Context.MODE_PRIVATE);
        // Gives 0 when no save time has been stored yet.
        long time = sharedPref.getLong("last_rates_saved_time", 0);
        setLastRatesSavedTime(time);
    }

    public interface CurrencyChangeListener {
        void onPrimaryCurrencyChanged(String newCurrency);
    }
}
