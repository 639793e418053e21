/*
 * Checks the static factory b.a and the object it returns against the stubbed Firebase types. The
 * test first clears the cached instance through reflection. It then expects a second call to hand
 * back the same object without subscribing again, and a null app to throw. It also expects one
 * listener to be accepted for each of "fiam" and "crash" and no other origin. Last, it expects
 * only well-formed events logged after collection is switched on to reach both listeners, in
 * logging order.
 */
package com.google.firebase.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.a.d;
import com.google.firebase.a_2;
import com.google.firebase.b_2;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import almetix.haze.itsme.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

public class AnalyticsConnectorTest extends AppTestBase {

    @Test
    public void oneConnectorPassesValidEventsToTheFiamAndCrashListeners() throws Exception {
        // Clearing the static field keeps an instance left by another test from being returned,
        // which would skip the subscribe call and leave handlers empty.
        Field instance = b.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        List<com.google.firebase.a.b> handlers = new ArrayList<>();
        // The subscriber records the handler so the test can later deliver a collection change by
        // hand.
        d subscriber = (type, executor, handler) -> {
            assertEquals(a_2.class, type);
            handlers.add(handler);
        };

        a connector = b.a(new b_2(true, false), context, subscriber);
        // A different app and a subscriber that fails if called must still give back the same
        // object.
        assertSame(connector, b.a(new b_2(true, true), context, (type, executor, handler) -> fail()));
        assertEquals(1, handlers.size());
        try {
            // A null app is expected to throw NullPointerException even though an instance is
            // already cached.
            b.a(null, context, subscriber);
            fail();
        } catch (NullPointerException expected) {
        }

        List<String> fiam = new ArrayList<>(), crash = new ArrayList<>();
        // This listener records the name plus the parameter count, so "purchase" with two entries
        // becomes "purchase2".
        assertNotNull(connector.a("fiam", (name, params) -> fiam.add(name + params.size())));
        assertNull(connector.a("fiam", (name, params) -> fail()));
        assertNotNull(connector.a("crash", (name, params) -> crash.add(name)));
        assertNull(connector.a("fcm", (name, params) -> fail()));
        assertNull(connector.a("", (name, params) -> fail()));

        // The app was built with collection off, so this event is expected to reach neither
        // listener.
        connector.a("app", "offByDefault", null);
        // Delivers a_2(true) through the recorded handler, which is expected to turn collection on
        // before the events below.
        handlers.get(0).a(new com.google.firebase.a.a(new a_2(true)));
        Bundle valid = new Bundle();
        valid.putString("item", "tea");
        valid.putLong("value", 3);
        connector.a("app", "purchase", valid);
        // The expected "opened0" means the listener is handed an empty bundle rather than null,
        // since it calls params.size().
        connector.a("app", "opened", null);
        Bundle badKey = new Bundle();
        badKey.putString("1st", "x");
        Bundle badValue = new Bundle();
        badValue.putIntArray("ids", new int[]{1});
        // These four are each expected to be dropped: a key starting with a digit, an int array
        // value, a name starting with a digit and an empty origin.
        connector.a("app", "bad", badKey);
        connector.a("app", "bad", badValue);
        connector.a("app", "9bad", null);
        connector.a("", "bad", null);
        assertEquals(Arrays.asList("purchase2", "opened0"), fiam);
        assertEquals(Arrays.asList("purchase", "opened"), crash);
    }
}
