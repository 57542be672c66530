package com.LorreLio.potobase.utils;

import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;

import com.LorreLio.potobase.base.ResourceUtil;
import com.LorreLio.potobase.entity.ImageEntity;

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

    /**
     * The size to load a photo's thumbnail at so it covers a square cell: the cell's width, or a
     * third of the screen width with no cell, on the shorter side, the aspect kept. {0, 0} when
     * the photo's size is unknown.
     */
    public static int[] getImageSize(ImageEntity entity, View cell) {
        if (entity == null || entity.getWidth() <= 0 || entity.getHeight() <= 0) {
            return new int[]{0, 0};
        }
        int side = cell != null && cell.getWidth() > 0 ? cell.getWidth() : getScreenWidth() / 3;
        float scale = (float) side / Math.min(entity.getWidth(), entity.getHeight());
        return new int[]{Math.round(entity.getWidth() * scale), Math.round(entity.getHeight() * scale)};
    }

    private static DisplayMetrics metrics() {
        return ResourceUtil.getAppContext().getResources().getDisplayMetrics();
    }
}
