package com.facebook.ads;

/**
 * Stand-in for Audience Network's {@code AdSettings}: no ad is ever served, so test devices are
 * ignored.
 */
public class AdSettings {

    public static void addTestDevice(String deviceIdHash) {
    }
}
