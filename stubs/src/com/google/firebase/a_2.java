// Stand-in for the Firebase core event that tells a change of the app's data-collection default,
// which no registry here serves.
package com.google.firebase;

public class a_2 {
    // Whether data collection is now enabled.
    public final boolean a;

    public a_2(boolean enabled) {
        this.a = enabled;
    }
}
