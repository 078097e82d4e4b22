// Stand-in for Firebase Crashlytics (no Firebase project or servers here): writes its log lines and user id to Logcat.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void log(String message) {
        Log.d(TAG, message);
    }

    public void setUserId(String identifier) {
        Log.d(TAG, "userId: " + identifier);
    }
}
