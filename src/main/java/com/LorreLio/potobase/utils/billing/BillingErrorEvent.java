// Stand-in for the billing service: event for a billing failure.
package com.LorreLio.potobase.utils.billing;

/** Posted on the primary bus when billing fails; the stand-in store never posts it. */
public class BillingErrorEvent {
}
