package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's {@code FacebookSdk}: initialising, logging settings and the
 * debug flag do nothing; no server is contacted.
 */
public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }

    public static void setIsDebugEnabled(boolean enabled) {
    }
}
