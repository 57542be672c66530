// Stand-in for the ad network: a placement loader that never fills.
package com.LorreLio.potobase.utils.ad;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad placement. Subclasses list its items; loading asks for them and then finds no fill,
 * so nothing is ever shown.
 */
public abstract class AdLoader {
    protected abstract void addAdItems(List<AdUtil.AdItem> list);

    /** Nothing is served, so the name is not kept. */
    public void setPlacementName(String placementName) {
    }

    public void load(Context context) {
        addAdItems(new ArrayList<AdUtil.AdItem>());
    }
}
