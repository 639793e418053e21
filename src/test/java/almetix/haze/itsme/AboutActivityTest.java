/*
 * A Robolectric test that starts the About screen, checks the version label and clicks its three
 * contact controls. After each click it reads the next started activity intent from the shadow and
 * checks it. The two other buttons are found by their labels among the privacy button's siblings,
 * because the test looks them up by text rather than by id. The mail button sends a chooser that
 * wraps a SENDTO mailto intent, so the test unwraps it before checking the address and the
 * subject.
 */
package almetix.haze.itsme;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AboutActivityTest extends AppTestBase {

    @Test
    public void showsTheVersionAndItsControlsSendTheirIntents() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Current Version : 1.0", ((TextView) activity.findViewById(R.id.about_text_version)).getText().toString());

        View privacy = activity.findViewById(R.id.buttonPrivacyPolicy);
        privacy.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://developer.example/docs/itsme-ppolicy.html", intent.getDataString());

        ViewGroup box = (ViewGroup) privacy.getParent();
        // The chat button is expected to open a plain VIEW intent, with no chooser around it.
        button(box, "Messenger").performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://m.me/ExampleSupportPage", intent.getDataString());

        button(box, "Mail").performClick();
        // The mail intent arrives wrapped in a chooser, so the real intent is taken from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getScheme());
        assertEquals("support@developer.example", mail.getData().getSchemeSpecificPart());
        assertEquals("About It's me app", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /**
     * Searches only the direct children of the container, comparing labels with contentEquals
     * because getText returns a CharSequence. If no button matches, the test fails with the
     * missing label.
     */
    private static Button button(ViewGroup box, String text) {
        for (int i = 0; i < box.getChildCount(); i++) {
            View child = box.getChildAt(i);
            if (child instanceof Button && text.contentEquals(((Button) child).getText())) return (Button) child;
        }
        throw new AssertionError("no button " + text);
    }
}
