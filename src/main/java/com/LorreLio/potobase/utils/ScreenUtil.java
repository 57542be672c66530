package com.LorreLio.potobase.utils;

import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.LorreLio.potobase.base.ResourceUtil;

/**
 * Screen size in pixels, and the sampling that fits a bitmap to it.
 */
public class ScreenUtil {

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /**
     * The largest power of two that keeps the decoded image at least reqHeight by reqWidth; 1
     * when the image is already that size or smaller. options must hold the bounds read with
     * inJustDecodeBounds.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqHeight, int reqWidth) {
        int inSampleSize = 1;
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    private static DisplayMetrics metrics() {
        return ResourceUtil.getAppContext().getResources().getDisplayMetrics();
    }
}
