/*
 * Stand-in for Google Analytics' Tracker (see GoogleAnalytics.java): only the members the app
 * calls; it records nothing.
 */
package com.google.android.gms.analytics;

public class Tracker {

    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }
}
