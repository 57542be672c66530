/*
 * Supplies the eight poster watermark drawables and their matching shadow drawables as parallel
 * arrays, where index i in one pairs with index i in the other.
 */
package com.LorreLio.potobase;

public class WatermarkResources {
    /**
     * Builds a fresh array on each call, so a caller can change its copy without affecting others.
     */
    public static int[] getWatermarkIds() {
        return new int[]{R.drawable.poster_watermark_1, R.drawable.poster_watermark_2,
                R.drawable.poster_watermark_3, R.drawable.poster_watermark_4,
                R.drawable.poster_watermark_5, R.drawable.poster_watermark_6,
                R.drawable.poster_watermark_7, R.drawable.poster_watermark_8};
    }

    public static int[] getWatermarkShadowIds() {
        return new int[]{R.drawable.poster_watermark_shadow_1, R.drawable.poster_watermark_shadow_2,
                R.drawable.poster_watermark_shadow_3, R.drawable.poster_watermark_shadow_4,
                R.drawable.poster_watermark_shadow_5, R.drawable.poster_watermark_shadow_6,
                R.drawable.poster_watermark_shadow_7, R.drawable.poster_watermark_shadow_8};
    }
}
