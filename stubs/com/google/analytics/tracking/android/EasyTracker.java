/*
 * Plain stand-in for the analytics SDK's EasyTracker: it hands out one Tracker that only logs.
 */
package com.google.analytics.tracking.android;

public final class EasyTracker {

    private static final Tracker TRACKER = new Tracker();

    public static Tracker getTracker() {
        return TRACKER;
    }
}
