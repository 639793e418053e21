/*
 * Checks that the date-range spinner on MainActivity keeps its choice and that
 * DateRangeViewModel.restoreSavedDateRange rebuilds the same range from storage. Indexes 0 and 1
 * give day counts of 7 and 30, index 2 the previous calendar month, index 3 the current month, and
 * index 4 a day count of -1. A stored range with no end restores no value.
 */
package almetix.haze.itsme.data;

import android.widget.Spinner;

import androidx.lifecycle.ViewModelProviders;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import almetix.haze.itsme.AppTestBase;
import almetix.haze.itsme.MainActivity;
import almetix.haze.itsme.R;

import static android.content.Context.MODE_PRIVATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class DateRangeViewModelTest extends AppTestBase {

    @Test
    public void spinnerChoiceIsKeptAndRestoredAtNextStart() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        ((Spinner) first.get().findViewById(R.id.spinnerDate)).setSelection(2);
        idle();
        // The first activity is destroyed before the second starts, so the choice must come from
        // storage rather than from live state.
        first.pause().stop().destroy();

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals("Previous Month", ((Spinner) again.findViewById(R.id.spinnerDate)).getSelectedItem());
        // The restored range must cover the whole previous month.
        assertMonth(-1, ViewModelProviders.of(again).get(DateRangeViewModel.class).getDateRangeLiveData().getValue());
    }

    @Test
    public void restoreGivesTheRangeStoredForEachSpinnerIndex() {
        // Before any choice has been made, the restored model defaults to 7 days at index 0.
        assertDays(7, 0, restored());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Spinner spinner = activity.findViewById(R.id.spinnerDate);
        int[] days = {7, 30, 0, 0, -1};
        for (int index = 0; index < days.length; index++) {
            spinner.setSelection(index);
            idle();
            // A fresh model is built from the application on each pass, so it sees only what the
            // spinner change wrote to storage.
            DateRangeViewModel model = restored();
            assertEquals(index, model.getSpinnerIndex());
            // index - 3 maps index 2 to offset -1 and index 3 to offset 0.
            if (index == 2 || index == 3) assertMonth(index - 3, model.getDateRangeLiveData().getValue());
            else assertDays(days[index], index, model);
        }

        // Removing the end key while still marking the entry as a range leaves the stored range
        // incomplete; restoring then gives a null value and index 0.
        RuntimeEnvironment.getApplication().getSharedPreferences("finance_data", MODE_PRIVATE).edit()
                .remove("last_date_range_end").putBoolean("last_date_range_is_range", true).commit();
        DateRangeViewModel missingEnd = restored();
        assertNull(missingEnd.getDateRangeLiveData().getValue());
        assertEquals(0, missingEnd.getSpinnerIndex());
    }

    /**
     * Builds the model from the application and restores it directly, with no activity involved.
     */
    private static DateRangeViewModel restored() {
        DateRangeViewModel model = new DateRangeViewModel(RuntimeEnvironment.getApplication());
        model.restoreSavedDateRange();
        return model;
    }

    private static void assertDays(int days, int index, DateRangeViewModel model) {
        assertFalse(model.getDateRangeLiveData().getValue().isRange());
        assertEquals(days, model.getDateRangeLiveData().getValue().getDays());
        assertEquals(index, model.getSpinnerIndex());
    }

    private static void assertMonth(int offset, DateRange range) {
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, offset);
        // The range must run from the 1st at 00:00:00 to the last day given by getActualMaximum at
        // 23:59:59; for a 30-day month that is the 30th.
        String prefix = new SimpleDateFormat("yyyy-MM-").format(month.getTime());
        SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        assertEquals(prefix + "01 00:00:00", full.format(range.getStart().getTime()));
        assertEquals(prefix + month.getActualMaximum(Calendar.DAY_OF_MONTH) + " 23:59:59", full.format(range.getEnd().getTime()));
    }
}
