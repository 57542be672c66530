// Stand-in for the billing service: event for a finished purchase.
package com.LorreLio.potobase.utils.billing;

/** Posted on the primary bus after a purchase; the stand-in store never posts it. */
public class BillingPurchaseEvent {
}
