// A stand-in for Google Play services analytics (com.google.android.gms:play-services-analytics), which is not served.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A new tracker for the configuration resource; the stand-in keeps its hits instead of sending them. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
