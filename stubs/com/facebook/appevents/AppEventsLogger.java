package com.facebook.appevents;

import android.app.Application;

/**
 * Stand-in for the Facebook SDK's {@code AppEventsLogger}: app activation is not reported
 * anywhere.
 */
public class AppEventsLogger {

    public static void activateApp(Application application) {
    }
}
