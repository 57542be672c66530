package com.mylhyl.crlayout.internal;

import android.support.annotation.Nullable;

/**
 * Stand-in for CommonRefreshLayout's {@code LoadConfig}: the texts and text colour of the view
 * shown at the bottom of the list while more items load.
 */
public class LoadConfig {

    private CharSequence loadText;
    private CharSequence loadCompletedText;
    private Integer loadTextColor;

    /** Shown while a load runs. */
    public void setLoadText(CharSequence text) {
        this.loadText = text;
    }

    /** Kept for the end-of-list state, which this stand-in never shows. */
    public void setLoadCompletedText(CharSequence text) {
        this.loadCompletedText = text;
    }

    public void setLoadTextColor(int color) {
        this.loadTextColor = color;
    }

    @Nullable
    public CharSequence getLoadText() {
        return loadText;
    }

    /** Null until a colour is set; the load view then keeps its own. */
    @Nullable
    public Integer getLoadTextColor() {
        return loadTextColor;
    }
}
