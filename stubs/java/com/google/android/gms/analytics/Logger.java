// Stand-in for Google Analytics (not served here): the logger whose level the app sets.
package com.google.android.gms.analytics;

public interface Logger {
    void setLogLevel(int level);

    class LogLevel {
        public static final int INFO = 1;
    }
}
