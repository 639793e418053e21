// Stand-in for the currency picker library (com.a.a), which no registry here serves.
// Told which currency was tapped in the picker.
package com.a.a;

public interface CurrencyPickerListener {
    // flagDrawable is a drawable id for the currency's flag; this stand-in has none and passes 0.
    void onSelectCurrency(String name, String code, String symbol, int flagDrawable);
}
