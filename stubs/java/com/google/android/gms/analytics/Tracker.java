// Stand-in for com.google.android.gms.analytics.Tracker (the served AARs lack the class): keeps its
// settings and sends nothing.
package com.google.android.gms.analytics;

public class Tracker {
    private boolean advertisingIdCollection, autoActivityTracking, exceptionReporting;

    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        autoActivityTracking = enabled;
    }

    public void enableExceptionReporting(boolean enable) {
        exceptionReporting = enable;
    }
}
