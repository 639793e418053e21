/*
 * Opens the dashboard through the navigation drawer and waits until the six seeded activities are
 * stored. It then checks that the list shows exactly five rows with the expected titles in order.
 * Finally it checks that the floating button starts NewFinanceRecordActivity and that the started
 * screen does not finish on creation.
 */
package almetix.haze.itsme.ui;

import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

import almetix.haze.itsme.AppTestBase;
import almetix.haze.itsme.MainActivity;
import almetix.haze.itsme.NewFinanceRecordActivity;
import almetix.haze.itsme.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class DashboardFragmentTest extends AppTestBase {

    @Test
    public void listShowsTheFirstFiveSampleNotesAndTheButtonOpensTheRecordEditor() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_camera, 0);
        idle();
        // A raw SQL count on activities_table tells when seeding is done. The list is only
        // inspected after that.
        until("six sample notes", () -> off(() -> {
            try (Cursor notes = db().query("SELECT id FROM activities_table", null)) {
                return notes.getCount();
            }
        }) == 6);
        RecyclerView list = activity.findViewById(R.id.recycler_activities);
        // Six activities exist, but only five rows are expected, so the dashboard is expected to
        // show at most five.
        until("five rows", () -> list.getChildCount() == 5);
        String[] titles = {"Got monthly salary", "Had a grate day", "Hah ! First Lecture", "Hello World !", "Pizza Time :)"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(R.id.textView)).getText().toString());
        }

        activity.findViewById(R.id.fabDashboard).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewFinanceRecordActivity.class.getName(), next.getComponent().getClassName());
        // The started activity is built from the same intent, which checks that it accepts that
        // intent without finishing at once.
        assertFalse(Robolectric.buildActivity(NewFinanceRecordActivity.class, next).setup().get().isFinishing());
    }
}
