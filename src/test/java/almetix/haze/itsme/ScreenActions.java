/*
 * Acts on real views the way a test needs. tap sends a pair of touch events, and click, pick and
 * calculator find their target with the depth-first search in find. pick and calculator first
 * locate their bottom sheet by fragment tag through root. tap, click, calculator and pick each end
 * with AppTestBase.idle(), so their effects have run before the caller asserts.
 */
package almetix.haze.itsme;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import static org.junit.Assert.assertNotNull;

/** What a person does on the app's screens: taps, the keypad, the pickers. */
final class ScreenActions {

    /** A tap that reaches the touch listeners the app's fields open their dialogs from. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // DOWN and UP share one timestamp at point (1,1), and both are sent so that listeners
        // acting on either phase fire.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        AppTestBase.idle();
    }

    /**
     * Searches depth-first in pre-order and returns the first view of the type whose text equals
     * text, or the first view of the type at all when text is null; it returns null if nothing
     * matches. A view that is not a TextView can match only when text is null.
     */
    static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || (root instanceof TextView && ((TextView) root).getText().toString().equals(text))))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        return null;
    }

    static View root(FragmentManager fm, String tag) {
        DialogFragment fragment = (DialogFragment) fm.findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, fragment);
        // Uses the fragment's own view when it has one, and otherwise the decor view of its dialog
        // window.
        return fragment.getView() != null ? fragment.getView() : fragment.getDialog().getWindow().getDecorView();
    }

    static void click(View root, String text) {
        Button button = find(root, Button.class, text);
        assertNotNull("no button " + text, button);
        button.performClick();
        AppTestBase.idle();
    }

    /** Types the keys on the calculator sheet and confirms the amount. */
    static void calculator(FragmentManager fm, String keys) {
        View sheet = root(fm, "mini_calculator");
        for (char key : keys.toCharArray()) click(sheet, String.valueOf(key));
        // btnChange confirms the typed amount and is looked up by id rather than by text.
        sheet.findViewById(R.id.btnChange).performClick();
        AppTestBase.idle();
    }

    /** Picks the named row of the category or account picker sheet. */
    static void pick(FragmentManager fm, String name) {
        // The category picker is searched when its tag is present, and otherwise the account
        // picker. The list is laid out first so its rows exist as child views.
        TextView row = find(laidOut(root(fm, fm.findFragmentByTag("category_selector") != null ? "category_selector" : "account_selector").findViewById(R.id.list)), TextView.class, name);
        assertNotNull("no row " + name, row);
        ((View) row.getParent()).performClick();
        AppTestBase.idle();
    }

    static RecyclerView laidOut(RecyclerView list) {
        // An exact 800 by 2000 size gives the list room for its rows; without a layout pass a
        // RecyclerView has no child views to search.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        return list;
    }

    static String snackbar(View root) {
        TextView text = root.findViewById(com.google.android.material.R.id.snackbar_text);
        // Returns null when root holds no snackbar text view.
        return text == null ? null : text.getText().toString();
    }
}
