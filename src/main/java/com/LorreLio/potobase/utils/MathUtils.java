package com.LorreLio.potobase.utils;

public class MathUtils {

    /**
     * The value a fraction of the way from start to end: 0 gives start, 1 gives end.
     */
    public static float lerp(float start, float end, float fraction) {
        return start + (end - start) * fraction;
    }

    /**
     * Blends each ARGB channel separately with lerp, rounding to the nearest step.
     */
    public static int lerpColor(int start, int end, float fraction) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int from = (start >>> shift) & 0xFF;
            int to = (end >>> shift) & 0xFF;
            result |= Math.round(lerp(from, to, fraction)) << shift;
        }
        return result;
    }
}
