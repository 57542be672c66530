package com.uxcam;

import android.app.Activity;

/**
 * Stand-in for {@code UXCam}: records nothing and uploads nothing; it only remembers whether a
 * session was started, so {@link #isRecording()} and {@link #stopApplicationAndUploadData()} agree
 * with the start calls. A verification listener is never called (no key is checked).
 */
public class UXCam {

    private static boolean recording;

    public static synchronized void startWithKey(String appKey) {
        recording = true;
    }

    public static synchronized void startApplicationWithKeyForCordova(Activity activity, String appKey) {
        recording = true;
    }

    public static void addVerificationListener(OnVerificationListener listener) {
    }

    public static synchronized boolean isRecording() {
        return recording;
    }

    public static synchronized void stopApplicationAndUploadData() {
        recording = false;
    }
}
