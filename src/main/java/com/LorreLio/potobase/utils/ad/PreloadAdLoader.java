// Stand-in for the ad network: a preloading placement loader that never fills.
package com.LorreLio.potobase.utils.ad;

/** A placement loaded ahead of use; like every loader here, it never fills. */
public abstract class PreloadAdLoader extends AdLoader {
}
