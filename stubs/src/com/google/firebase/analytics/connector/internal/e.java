// Stand-in for the Firebase analytics connector's handler for the "crash" origin, which no
// registry here serves. It hands each event the measurement client logs to the listener.
package com.google.firebase.analytics.connector.internal;

import com.google.android.gms.measurement.AppMeasurement;
import com.google.firebase.analytics.connector.a;

public class e {
    private final a.b listener;

    public e(AppMeasurement measurement, a.b listener) {
        this.listener = listener;
        measurement.addEventListener((origin, name, params) -> this.listener.a(name, params));
    }
}
