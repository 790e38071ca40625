/*
 * Plain stand-in for the analytics SDK's Tracker: exceptions are logged, not sent anywhere.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

    public void sendException(String description, boolean fatal) {
        Log.w("Tracker", "exception (fatal = " + fatal + "): " + description);
    }
}
