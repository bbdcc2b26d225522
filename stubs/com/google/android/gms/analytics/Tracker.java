// Stand-in for Google Analytics' Tracker (play-services-analytics is not served here): records
// nothing.
package com.google.android.gms.analytics;

public final class Tracker {

    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }
}
