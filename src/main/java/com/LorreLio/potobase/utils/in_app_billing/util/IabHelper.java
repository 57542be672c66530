// Stand-in for the billing service: the store helper, of which only the type is used.
package com.LorreLio.potobase.utils.in_app_billing.util;

/** The store connection helper; the stand-in billing manager never makes one. */
public class IabHelper {

    /** Thrown when a store call starts while another one is still running. */
    public static class IabAsyncInProgressException extends Exception {
    }
}
