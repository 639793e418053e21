/*
 * Checks MainActivity's first launch and a relaunch against the same database. The first start
 * seeds two accounts and seven categories, builds one tab per account after an ALL tab, and shows
 * the notice dialog. The second start, after the categories were edited, must neither seed again
 * nor show the notice. The halves depend on order, because the relaunch relies on the rows left by
 * the first.
 */
package almetix.haze.itsme;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import almetix.haze.itsme.data.db.Category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startSeedsDataShowsTabsAndTheNoticeOnce() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Seeding is checked through until(...) with a condition rather than a single assertion,
        // so the rows may arrive after setup() returns.
        until("seeded accounts", () -> off(() -> db().getAccountDao().getAll()).length == 2);
        assertEquals(7, off(() -> db().getCategoryDao().getAll()).size());
        assertEquals("Wallet", off(() -> db().getAccountDao().getAll())[0].getName());

        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Three tabs means ALL at index 0 followed by one tab per account, in the order getAll
        // returns the accounts.
        until("account tabs", () -> tabs.getTabCount() == 3);
        assertEquals("ALL", tabs.getTabAt(0).getText().toString());
        assertEquals("Wallet", tabs.getTabAt(1).getText().toString());
        assertEquals("Bank", tabs.getTabAt(2).getText().toString());
        assertEquals("Financial", activity.getTitle().toString());

        Dialog notice = ShadowDialog.getLatestDialog();
        assertNotNull(notice);
        assertEquals("Important Notice", ((TextView) notice.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        notice.dismiss();
        // The first activity is closed before the database is edited, so the relaunch below is a
        // fresh start.
        controller.pause().stop().destroy();

        off(() -> {
            // Three seeded categories are deleted and one is added, giving 7 - 3 + 1 = 5, which is
            // the count expected after relaunch only if seeding does not run again.
            db().getOpenHelper().getWritableDatabase().execSQL("DELETE FROM category_table WHERE name IN (?, ?, ?)", new Object[]{"General", "Life Style", "Work & Office"});
            db().getCategoryDao().insert(new Category("Rent", Color.BLUE));
            return null;
        });
        // Clearing the recorded dialogs means that a null latest dialog afterwards proves the
        // relaunch showed none.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(2, off(() -> db().getAccountDao().getAll()).length);
        assertEquals(5, off(() -> db().getCategoryDao().getAll()).size());
        assertTrue(off(() -> db().getCategoryDao().getAll()).stream().anyMatch(c -> c.getName().equals("Rent")));
        // activities_table is read with a raw query, and six rows are expected after both
        // launches.
        assertEquals(6, (int) off(() -> {
            try (Cursor notes = db().query("SELECT id FROM activities_table", null)) {
                return notes.getCount();
            }
        }));
    }
}
