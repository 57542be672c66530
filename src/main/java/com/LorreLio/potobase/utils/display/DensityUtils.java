package com.LorreLio.potobase.utils.display;

import android.content.res.Resources;

/**
 * Converts density-independent pixels to pixels with the system display's density, so it works
 * before any context exists. Results are rounded to the nearest pixel.
 */
public class DensityUtils {

    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }
}
