// Stand-in for the Play services common checks, which no registry here serves.
package com.google.android.gms.common.internal;

public final class o {
    private o() {
    }

    // Returns the reference when it is not null; throws NullPointerException when it is.
    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
