// Stand-in for the Firebase core app object, which no registry here serves.
package com.google.firebase;

public class b_2 {
    private final boolean defaultApp;
    private final boolean dataCollectionDefaultEnabled;

    public b_2(boolean defaultApp, boolean dataCollectionDefaultEnabled) {
        this.defaultApp = defaultApp;
        this.dataCollectionDefaultEnabled = dataCollectionDefaultEnabled;
    }

    // Whether data collection is enabled by default for this app.
    public boolean e() {
        return dataCollectionDefaultEnabled;
    }

    // Whether this is the process's default app.
    public boolean f() {
        return defaultApp;
    }
}
