/*
 * Drives TransactionDialog's keypad listener with one button per typed character against a display
 * that starts at "0", then checks the text the display is left with.
 */
package almetix.haze.itsme.ui;

import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import almetix.haze.itsme.AppTestBase;

import static org.junit.Assert.assertEquals;

public class TransactionDialogTest extends AppTestBase {

    private static String type(String keys) {
        TextView display = new TextView(RuntimeEnvironment.getApplication());
        display.setText("0");
        // KeypadListener is an inner class, so it needs an enclosing TransactionDialog instance,
        // hence the qualified new.
        TransactionDialog.KeypadListener keypad = new TransactionDialog().new KeypadListener(display);
        for (char key : keys.toCharArray()) {
            Button button = new Button(RuntimeEnvironment.getApplication());
            button.setText(String.valueOf(key));
            keypad.onClick(button);
        }
        keypad.onClick(display);
        return display.getText().toString();
    }

    @Test
    public void keypadDropsALeadingZeroTakesOneDotAndTwoDecimalsAndClears() {
        assertEquals("5", type("05"));
        assertEquals("0", type("00"));
        assertEquals("0.05", type(".05"));
        // The second dot is expected to be ignored, so "1.2.3" keeps one dot and ends as "1.23".
        assertEquals("1.23", type("1.2.3"));
        assertEquals("12.34", type("12.345"));
        // The test expects "C" to reset "12.3" to "0", after which "7" replaces the lone zero, as
        // "05" does.
        assertEquals("7", type("12.3C7"));
    }
}
