// Stand-in for the Firebase analytics connector's checks, which no registry here serves.
// Plain rules: an origin, an event name and a parameter name are each a letter followed by
// letters, digits or underscores; a parameter value is a String, a Number or a Boolean.
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

public final class b {
    private b() {
    }

    private static boolean isName(String s) {
        if (s == null || s.isEmpty() || !Character.isLetter(s.charAt(0))) {
            return false;
        }
        for (int i = 1; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (!Character.isLetterOrDigit(ch) && ch != '_') {
                return false;
            }
        }
        return true;
    }

    // Whether origin is a valid origin.
    public static boolean a(String origin) {
        return isName(origin);
    }

    // Whether name is a valid event name and every key of params a valid parameter name.
    public static boolean a(String name, Bundle params) {
        if (!isName(name)) {
            return false;
        }
        for (String key : params.keySet()) {
            if (!isName(key)) {
                return false;
            }
        }
        return true;
    }

    // Whether the logger can record every value of params for this event from origin.
    public static boolean a(String origin, String name, Bundle params) {
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (!(value instanceof String) && !(value instanceof Number) && !(value instanceof Boolean)) {
                return false;
            }
        }
        return true;
    }
}
