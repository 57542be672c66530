package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Crashlytics' {@code Crashlytics} kit: reports nothing.
 */
public class Crashlytics extends Kit<Void> {
}
