// Stand-in for the Play services measurement service, which no registry here serves.
package com.google.android.gms.measurement.a;

import android.content.Context;

import com.google.android.gms.measurement.AppMeasurement;

public class ay {
    private final AppMeasurement measurement;

    private ay(AppMeasurement measurement) {
        this.measurement = measurement;
    }

    // Collection starts on unless the options turn it off.
    public static ay a(Context context, o options) {
        boolean enabled = options.options.getBoolean("dataCollectionDefaultEnabled", true);
        return new ay(new AppMeasurement(enabled));
    }

    // The measurement client this service logs through.
    public AppMeasurement i() {
        return measurement;
    }
}
