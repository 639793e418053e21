/*
 * Drives MainActivity's navigation drawer one item after another on a single activity instance, so
 * each step sees the state the previous one left. Two items swap the fragment in fragmentContainer
 * and set the title. Four items start a separate activity, and one item shows an alert dialog.
 */
package almetix.haze.itsme;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Menu;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import almetix.haze.itsme.ui.DashboardFragment;
import almetix.haze.itsme.ui.FinanceFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityDrawerTest extends AppTestBase {

    @Test
    public void eachDrawerItemOpensItsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The dialog shown at startup is dismissed first, so the later
        // ShadowDialog.getLatestDialog() call returns the notice opened from the drawer and not
        // this one.
        ShadowDialog.getLatestDialog().dismiss();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);

        // The drawer is opened before the first item so the assertion below can show that choosing
        // an item closes it.
        drawer.openDrawer(Gravity.START);
        menu.performIdentifierAction(R.id.nav_camera, 0);
        idle();
        assertTrue(shown(activity) instanceof DashboardFragment);
        assertEquals("It's me", activity.getTitle().toString());
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        menu.performIdentifierAction(R.id.nav_fin_dashboard, 0);
        idle();
        assertTrue(shown(activity) instanceof FinanceFragment);
        assertEquals("Financial", activity.getTitle().toString());

        // items and screens are parallel arrays, so index i of one must match index i of the
        // other; for example, nav_budgets at 2 pairs with BudgetsActivity at 2.
        int[] items = {R.id.nav_fin_allrecords, R.id.nav_fin_accounts, R.id.nav_budgets, R.id.nav_about};
        Class<?>[] screens = {AllRecordsActivity.class, AccountAndCurrencyActivity.class, BudgetsActivity.class, AboutActivity.class};
        for (int i = 0; i < items.length; i++) {
            menu.performIdentifierAction(items[i], 0);
            // getNextStartedActivity takes the recorded intent off the queue, so each pass reads
            // the intent started by its own item.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        menu.performIdentifierAction(R.id.nav_erl_notice, 0);
        idle();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("OK", notice.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    /**
     * Whatever fragment currently sits in fragmentContainer, or null if there is none.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }
}
