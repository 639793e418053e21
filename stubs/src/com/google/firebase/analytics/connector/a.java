// Stand-in for the Firebase analytics connector interface, which no registry here serves.
package com.google.firebase.analytics.connector;

import android.os.Bundle;

public interface a {
    // The handle given back for a registered listener.
    interface a_2 {
    }

    // Told of each event the measurement client logs after the listener was registered.
    interface b {
        void a(String name, Bundle params);
    }

    // Registers listener for origin; returns null when it is not registered.
    a_2 a(String origin, b listener);

    // Logs an event from origin; an event that fails the checks is dropped.
    void a(String origin, String name, Bundle params);
}
