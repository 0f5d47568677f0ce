/*
 * Stand-in for the Google Analytics tracker, an analytics service that is not served here. It sends
 * nothing anywhere: each hit goes to the log with the current screen name.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.v("Tracker", screenName + " " + hit);
    }
}
