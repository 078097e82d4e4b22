// Stand-in for Google Analytics (not served here): a tracker that writes each hit to Logcat instead of sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;
    private String appVersion;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Log.v("GoogleAnalytics", trackingId + " " + appVersion + " " + screenName + " " + params);
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }
}
