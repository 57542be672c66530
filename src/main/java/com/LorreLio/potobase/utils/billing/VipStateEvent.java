// Stand-in for the billing service: event for a change of VIP state.
package com.LorreLio.potobase.utils.billing;

/** Posted on the primary bus when the VIP state changes; the stand-in store never posts it. */
public class VipStateEvent {
}
