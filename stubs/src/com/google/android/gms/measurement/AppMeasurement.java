// Stand-in for the Play services measurement client, which no registry here serves.
// It sends nothing anywhere: while collection is on, it logs each event it is given and hands it
// to the listeners added to it.
package com.google.android.gms.measurement;

import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppMeasurement {
    private static final String TAG = "AppMeasurement";

    private volatile boolean collectionEnabled;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

    public interface EventListener {
        void onEvent(String origin, String name, Bundle params);
    }

    public AppMeasurement(boolean collectionEnabled) {
        this.collectionEnabled = collectionEnabled;
    }

    // Turns collection on or off.
    public void a(boolean enabled) {
        this.collectionEnabled = enabled;
    }

    public void addEventListener(EventListener listener) {
        listeners.add(listener);
    }

    public void logEventInternal(String origin, String name, Bundle params) {
        if (!collectionEnabled) {
            return;
        }
        Log.i(TAG, "event " + name + " from " + origin + ": " + params);
        for (EventListener listener : listeners) {
            listener.onEvent(origin, name, params);
        }
    }
}
