package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's {@code com.google.firebase.FirebaseApp}: holds the application context
 * the other Firebase stand-ins need. The app calls {@link #initializeApp(Context)} once at start.
 */
public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /** Keeps the application context; a second call returns the app made by the first. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(context.getApplicationContext());
        }
        return instance;
    }

    /** Throws IllegalStateException when {@link #initializeApp(Context)} has not run yet. */
    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
