package com.uxcam;

/**
 * Stand-in for UXCam's {@code OnVerificationListener}: told whether the app key was accepted.
 */
public interface OnVerificationListener {

    void onVerificationSuccess();

    void onVerificationFailed(String errorMessage);
}
