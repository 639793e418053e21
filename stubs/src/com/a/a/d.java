// Stand-in for the currency picker library (com.a.a), which no registry here serves.
// A currency as the picker offers it, built from java.util.Currency.
package com.a.a;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Currency;
import java.util.List;

public class d {
    // Every currency the JDK knows, ordered by code.
    public static final d[] a = all();

    private final String code;
    private final String name;
    private final String symbol;

    private d(Currency currency) {
        this.code = currency.getCurrencyCode();
        this.name = currency.getDisplayName();
        this.symbol = currency.getSymbol();
    }

    private static d[] all() {
        List<Currency> currencies = new ArrayList<>(Currency.getAvailableCurrencies());
        currencies.sort(Comparator.comparing(Currency::getCurrencyCode));
        d[] result = new d[currencies.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new d(currencies.get(i));
        }
        return result;
    }

    // The ISO 4217 code, for example "EUR".
    public String a() {
        return code;
    }

    // The display name, for example "Euro".
    public String b() {
        return name;
    }

    // The symbol, for example "€".
    public String c() {
        return symbol;
    }
}
