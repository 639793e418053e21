// Stand-in for the betterpickers calendar date picker: the served 3.1.0 is built on the old
// com.android.support libraries, which cannot load beside AndroidX. This one shows the
// framework's DatePicker in a dialog with the done and cancel texts as its buttons.
package com.codetroopers.betterpickers.calendardatepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Unlike the library's fragment, which saves its selected date and week start in
 * onSaveInstanceState, this stub keeps its settings only in fields. A fragment recreated by the
 * system therefore comes back through the no-argument constructor, with today's date, OK and
 * Cancel, and the locale's first day of week.
 */
public class CalendarDatePickerDialogFragment extends DialogFragment {
    private OnDateSetListener listener;
    private int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
    private int year;
    private int monthOfYear;
    private int dayOfMonth;
    private String doneText;
    private String cancelText;

    public interface OnDateSetListener {
        // monthOfYear is zero-based, as in java.util.Calendar.
        void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth);
    }

    public CalendarDatePickerDialogFragment() {
        Calendar today = Calendar.getInstance();
        year = today.get(Calendar.YEAR);
        monthOfYear = today.get(Calendar.MONTH);
        dayOfMonth = today.get(Calendar.DAY_OF_MONTH);
        doneText = "OK";
        cancelText = "Cancel";
    }

    public CalendarDatePickerDialogFragment setOnDateSetListener(OnDateSetListener listener) {
        this.listener = listener;
        return this;
    }

    // Takes a java.util.Calendar day constant, for example Calendar.SUNDAY (1).
    public CalendarDatePickerDialogFragment setFirstDayOfWeek(int firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
        return this;
    }

    public CalendarDatePickerDialogFragment setPreselectedDate(int year, int monthOfYear, int dayOfMonth) {
        this.year = year;
        this.monthOfYear = monthOfYear;
        this.dayOfMonth = dayOfMonth;
        return this;
    }

    public CalendarDatePickerDialogFragment setThemeCustom(int theme) {
        setStyle(STYLE_NORMAL, theme);
        return this;
    }

    public CalendarDatePickerDialogFragment setDoneText(String doneText) {
        this.doneText = doneText;
        return this;
    }

    public CalendarDatePickerDialogFragment setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), getTheme());
        DatePicker picker = new DatePicker(builder.getContext());
        picker.setFirstDayOfWeek(firstDayOfWeek);
        picker.updateDate(year, monthOfYear, dayOfMonth);
        return builder
                .setView(picker)
                .setPositiveButton(doneText, (dialog, which) -> {
                    if (listener != null) {
                        listener.onDateSet(this, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                    }
                })
                .setNegativeButton(cancelText, null)
                .create();
    }
}
