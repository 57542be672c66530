/*
 * Carries the outcome of a poster load. A null error means success, and the message holds the tag
 * that the pages match on. The two-argument constructor leaves the message null, so pages ignore
 * such results.
 */
package com.LorreLio.potobase.postcard2.view.tabui;

import com.LorreLio.potobase.base.PotoApplication;

public class OperationResult {

    Exception error;
    String message;
    boolean dismissable;

    public boolean isMessageEmpty() {
        return message == null;
    }

    public boolean isSuccessful() {
        // In debug builds this prints the error's stack trace on every call.
        if (error != null) {
            if (PotoApplication.isDebugMode()) {
                error.printStackTrace();
            }
            return false;
        }
        return true;
    }

    public String getMessage() {
        return message;
    }

    public boolean isDismissable() {
        return dismissable;
    }

    public OperationResult(Exception error, String message, boolean dismissable) {
        this.error = error;
        this.message = message;
        this.dismissable = dismissable;
    }

    public OperationResult(Exception error, boolean dismissable) {
        this.error = error;
        this.dismissable = dismissable;
    }
}
