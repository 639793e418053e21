/*
 * Starts NewActivityActivity through its full setup and checks that it stays open and that the
 * first child of its content root is a LinearLayout.
 */
package almetix.haze.itsme;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NewActivityActivityTest extends AppTestBase {

    @Test
    public void opensWithItsLayout() {
        NewActivityActivity activity = Robolectric.buildActivity(NewActivityActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof LinearLayout);
    }
}
