/*
 * Stores a confirmed crop step: the crop rectangle's fractions, the turn angle and the two flips.
 * It replays them on a photo by turning and flipping first, then cropping.
 */
package com.LorreLio.potobase.editor.entity;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.LorreLio.potobase.utils.BitmapProcessor;

/**
 * Turns by angle, flips, then keeps the crop rectangle, whose edges are fractions of the turned
 * photo.
 */
public class CropEditor extends Editor {

    private final float left;
    private final float top;
    private final float right;
    private final float bottom;
    private final int angle;
    private final boolean flipY;
    private final boolean flipX;

    public CropEditor(RectF ratioRect, int angle, boolean flipY, boolean flipX) {
        left = ratioRect.left;
        top = ratioRect.top;
        right = ratioRect.right;
        bottom = ratioRect.bottom;
        this.angle = angle;
        this.flipY = flipY;
        this.flipX = flipX;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        // The array holds the angle, then the x scale, then the y scale, where -1 flips that axis.
        // For example, angle 90 with flipX gives {90, -1, 1}.
        Bitmap turned = BitmapProcessor.getInstance().process(source,
                new float[]{angle, flipX ? -1 : 1, flipY ? -1 : 1});
        Bitmap cropped = BitmapProcessor.getInstance().crop(turned, new RectF(left, top, right, bottom));
        // If the crop gives null, the turned and flipped photo is returned uncropped.
        return cropped == null ? turned : cropped;
    }
}
