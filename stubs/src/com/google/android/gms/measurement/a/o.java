// Stand-in for the Play services measurement start-up options, which no registry here serves.
package com.google.android.gms.measurement.a;

import android.os.Bundle;

public class o {
    final Bundle options;

    private o(Bundle options) {
        this.options = options;
    }

    // Options read from a bundle; its "dataCollectionDefaultEnabled" flag, when present, says
    // whether collection starts on.
    public static o a(Bundle options) {
        return new o(options);
    }
}
