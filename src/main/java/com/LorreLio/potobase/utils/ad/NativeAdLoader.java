// Stand-in for the ad network: a native placement loader that never fills.
package com.LorreLio.potobase.utils.ad;

/** A placement loaded on demand; like every loader here, it never fills. */
public abstract class NativeAdLoader extends AdLoader {
}
