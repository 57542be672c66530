package com.LorreLio.potobase.editor.utils;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import com.LorreLio.potobase.entity.Filter2Proxy;
import com.LorreLio.potobase.utils.BitmapProcessor;

/**
 * Runs a Filter2Proxy's colour matrix over a bitmap.
 */
public class FilterApplier {

    /**
     * The filter at full strength.
     */
    public static Bitmap apply(Bitmap source, Filter2Proxy filter) {
        return applyFilter(source, filter, 1f);
    }

    /**
     * The filter blended with the photo: strength 0 leaves it as it is, 1 is the full filter. A
     * null filter or bitmap gives the bitmap back.
     */
    public static Bitmap applyFilter(Bitmap source, Filter2Proxy filter, float strength) {
        if (source == null || filter == null) {
            return source;
        }
        float[] values = filter.getMatrix();
        float[] identity = new ColorMatrix().getArray();
        for (int i = 0; i < values.length; i++) {
            values[i] = identity[i] + (values[i] - identity[i]) * strength;
        }
        return BitmapProcessor.getInstance().applyColorMatrix(source, new ColorMatrix(values));
    }
}
