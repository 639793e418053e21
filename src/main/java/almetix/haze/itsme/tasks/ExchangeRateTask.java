/*
 * Fetches exchange rates for a list of currency-pair strings over HTTP on a background thread,
 * then passes them to a RatesListener on the UI thread. fetchRates calls fetchRate once per pair,
 * in sequence, and keeps only the successful results, keyed by the pair string.
 */
package almetix.haze.itsme.tasks;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;

// Used to fetch the latest exchange rates from https://free.currencyconverterapi.com
public class ExchangeRateTask extends AsyncTask<String, String, HashMap<String, Double>> {
    private final RatesListener listener;

    public interface RatesListener {
        void updateRates( HashMap<String, Double> newRates );
    }

    public ExchangeRateTask( RatesListener listener ) {
        this.listener = listener;
    }

    private double fetchRate(String currencyPair) {
        // The base address can be replaced through the itsme.rates.url system property; the pair
        // string is appended to the query as given.
        String urlString = System.getProperty("itsme.rates.url", "https://free.currencyconverterapi.com") + "/api/v6/convert?q=" + currencyPair + "&compact=ultra";
        // create url connection
        try (BufferedReader reader = new BufferedReader(new InputStreamReader((new URL(urlString)).openStream()))) {
            StringBuilder result = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            // get rid of whitespace and the enclosing braces from string obtained
            String dtStr = result.toString();
            // The compact response is read as a single-key object. After removing spaces and the
            // outer braces, the text after the first colon is parsed as the rate.
            dtStr = dtStr.replaceAll(" ", "");
            dtStr = dtStr.substring(1, dtStr.length() - 1);
            Log.d("RefreshExchangeRates", "dtStr : " + dtStr);
            return Double.parseDouble(dtStr.split(":")[1]);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return -1.0;
    }

    protected HashMap<String, Double> fetchRates( String ... symbols ) {
        HashMap<String, Double> results = new HashMap<>();
        for (String s : symbols) {
            double rate = fetchRate(s);
            // A failed pair is left out of the map, so the listener sees only the pairs that
            // succeeded; an empty input gives an empty map.
            if (rate != -1.0) {
                results.put(s, rate);
            }
        }
        return results;
    }

    protected void deliverRates( HashMap<String, Double> rates ) {
        listener.updateRates(rates);
    }

    @Override
    protected HashMap<String, Double> doInBackground(String ... symbols) {
        return fetchRates(symbols);
    }

    @Override
    protected void onPostExecute(HashMap<String, Double> rates) {
        deliverRates(rates);
    }
}
