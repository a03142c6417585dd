/*
 * Stand-in for Google Analytics (com.google.android.gms:play-services-analytics), whose own
 * dependencies no registry serves here. Not Google's code: only the members the app calls.
 * It sends nothing anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    /**
     * A new object on every call in this stub, unlike the library, which returns one shared
     * instance.
     */
    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public void setLocalDispatchPeriod(int seconds) {
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
