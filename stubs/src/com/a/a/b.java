// Stand-in for the currency picker library (com.a.a), which no registry here serves.
// A dialog listing every currency of d.a; a tap on a row hands that currency to the listener.
package com.a.a;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class b extends DialogFragment {
    private static final String ARG_TITLE = "title";

    private CurrencyPickerListener listener;

    public static b b(String title) {
        b picker = new b();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        picker.setArguments(args);
        return picker;
    }

    public void a(CurrencyPickerListener listener) {
        this.listener = listener;
    }

    public void a(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    public void a() {
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] rows = new String[d.a.length];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = d.a[i].b() + " (" + d.a[i].a() + " " + d.a[i].c() + ")";
        }
        ListView list = new ListView(requireContext());
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                d currency = d.a[position];
                listener.onSelectCurrency(currency.b(), currency.a(), currency.c(), 0);
            }
        });
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString(ARG_TITLE))
                .setView(list)
                .create();
    }
}
