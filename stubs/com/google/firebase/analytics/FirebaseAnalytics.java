package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for {@code FirebaseAnalytics}: sends nothing, and keeps what it is given in memory
 * (event names in call order, the latest value of each user property) so a test can read it.
 */
public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    /** Names passed to {@link #logEvent}, oldest first. */
    public final List<String> loggedEvents = new CopyOnWriteArrayList<>();
    /** Latest value per user property name; a null value removes the property. */
    public final Map<String, String> userProperties = new ConcurrentHashMap<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        loggedEvents.add(name);
    }

    public void setUserProperty(String name, String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }
}
