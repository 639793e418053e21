// Stand-in for the betterpickers radial time picker: the served 3.1.0 is built on the old
// com.android.support libraries, which cannot load beside AndroidX. This one shows the
// framework's TimePicker in a dialog with the done and cancel texts as its buttons.
package com.codetroopers.betterpickers.radialtimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class RadialTimePickerDialogFragment extends DialogFragment {
    private OnTimeSetListener listener;
    private int hourOfDay;
    private int minute;
    private String doneText;
    private String cancelText;

    public interface OnTimeSetListener {
        // hourOfDay runs from 0 to 23.
        void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute);
    }

    public RadialTimePickerDialogFragment() {
        Calendar now = Calendar.getInstance();
        hourOfDay = now.get(Calendar.HOUR_OF_DAY);
        minute = now.get(Calendar.MINUTE);
        doneText = "OK";
        cancelText = "Cancel";
    }

    public RadialTimePickerDialogFragment setOnTimeSetListener(OnTimeSetListener listener) {
        this.listener = listener;
        return this;
    }

    public RadialTimePickerDialogFragment setStartTime(int hourOfDay, int minute) {
        this.hourOfDay = hourOfDay;
        this.minute = minute;
        return this;
    }

    public RadialTimePickerDialogFragment setThemeCustom(int theme) {
        setStyle(STYLE_NORMAL, theme);
        return this;
    }

    public RadialTimePickerDialogFragment setDoneText(String doneText) {
        this.doneText = doneText;
        return this;
    }

    public RadialTimePickerDialogFragment setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), getTheme());
        TimePicker picker = new TimePicker(builder.getContext());
        picker.setIs24HourView(DateFormat.is24HourFormat(requireContext()));
        // The Integer accessors, as setHour and getHour need API 23 and the app starts at 21.
        picker.setCurrentHour(hourOfDay);
        picker.setCurrentMinute(minute);
        return builder
                .setView(picker)
                .setPositiveButton(doneText, (dialog, which) -> {
                    if (listener != null) {
                        listener.onTimeSet(this, picker.getCurrentHour(), picker.getCurrentMinute());
                    }
                })
                .setNegativeButton(cancelText, null)
                .create();
    }
}
