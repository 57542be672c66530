package com.LorreLio.potobase.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Hands the app's analytics events to Firebase Analytics. Screens keep their own instance and
 * release it when they are destroyed; other callers share one through getInstance.
 */
public class AnalyticsTracker {

    private static AnalyticsTracker instance;

    private FirebaseAnalytics analytics;

    public AnalyticsTracker(Context context) {
        analytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
    }

    public static synchronized AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker(context);
        }
        return instance;
    }

    public void logEvent(String name) {
        logEvent(name, (Bundle) null);
    }

    /**
     * One string parameter, sent as "value": e.g. the screen an ad was asked from.
     */
    public void logEvent(String name, String value) {
        Bundle params = new Bundle();
        params.putString("value", value);
        logEvent(name, params);
    }

    /**
     * A counted event: valueToSum, with one string parameter sent as "value".
     */
    public void logEvent(String name, double valueToSum, String value) {
        Bundle params = new Bundle();
        params.putString("value", value);
        logEvent(name, params, valueToSum);
    }

    public void logEvent(String name, Bundle params, double valueToSum) {
        Bundle all = params == null ? new Bundle() : new Bundle(params);
        all.putDouble("value", valueToSum);
        logEvent(name, all);
    }

    /**
     * Events after release are dropped.
     */
    public void logEvent(String name, Bundle params) {
        if (analytics != null) {
            analytics.logEvent(name, params);
        }
    }

    public void release() {
        analytics = null;
    }
}
