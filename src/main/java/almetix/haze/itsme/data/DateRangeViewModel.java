/*
 * Holds the chosen DateRange in LiveData for observers and mirrors each change into the
 * "finance_data" preferences so restoreSavedDateRange can rebuild it later. setDateRange stores
 * either start and end millis or a day count, with a flag telling which was saved. The spinner
 * position is written by setSpinnerIndex but loaded into the in-memory field only by
 * restoreSavedDateRange.
 */
package almetix.haze.itsme.data;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.Calendar;

public class DateRangeViewModel extends AndroidViewModel {
    private MutableLiveData<DateRange> dateRangeLiveData;
    private int spinnerIndex = 0;

    public DateRangeViewModel(Application application) {
        super(application);
        if (dateRangeLiveData == null)
            dateRangeLiveData = new MutableLiveData<>();
    }

    /**
     * Only writes the index to preferences; getSpinnerIndex shows it after the next
     * restoreSavedDateRange.
     */
    public void setSpinnerIndex(int index) {
        SharedPreferences sharedPref = getApplication().getSharedPreferences("finance_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("last_date_range_spinner_index", index);
        editor.apply();
    }

    public void setDateRange(DateRange dateRange) {
        // LiveData.setValue must run on the main thread; observers are notified before the
        // preferences are written.
        dateRangeLiveData.setValue(dateRange);
        SharedPreferences sharedPref = getApplication().getSharedPreferences("finance_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Only the keys for the current form are written; keys from the other form keep their
        // previous values.
        editor.putBoolean("last_date_range_is_range", dateRange.isRange());
        if (dateRange.isRange()) {
            editor.putLong("last_date_range_start", dateRange.getStart().getTimeInMillis());
            editor.putLong("last_date_range_end", dateRange.getEnd().getTimeInMillis());
        } else
            editor.putInt("last_date_range_n_days", dateRange.getDays());
        editor.apply();
    }

    public MutableLiveData<DateRange> getDateRangeLiveData() {
        return dateRangeLiveData;
    }

    public void restoreSavedDateRange() {
        SharedPreferences sharedPref = getApplication().getSharedPreferences("finance_data", Context.MODE_PRIVATE);
        // On a fresh install the flag is false, so the range becomes the last 7 days and the
        // spinner index 0.
        if (sharedPref.getBoolean("last_date_range_is_range", false)) {
            long start = sharedPref.getLong("last_date_range_start", -1);
            long end = sharedPref.getLong("last_date_range_end", -1);

            // A missing start or end returns early, leaving both the LiveData value and
            // spinnerIndex unchanged.
            if (start == -1 || end == -1)
                return;

            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTimeInMillis(start);
            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTimeInMillis(end);

            dateRangeLiveData.setValue(new DateRange(startCalendar, endCalendar));
        } else {
            dateRangeLiveData.setValue(new DateRange(sharedPref.getInt("last_date_range_n_days", 7)));
        }
        // Read only here, so it reflects what setSpinnerIndex stored before this call.
        spinnerIndex = sharedPref.getInt("last_date_range_spinner_index", 0);
    }

    public int getSpinnerIndex() {
        return spinnerIndex;
    }
}
