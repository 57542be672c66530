package com.LorreLio.potobase.editor.entity;

import android.graphics.Bitmap;

import com.LorreLio.potobase.editor.fragment.FocusFragment;
import com.LorreLio.potobase.utils.BitmapProcessor;
import com.LorreLio.potobase.utils.ImageBlur;
import com.LorreLio.potobase.widget.cropview.FocusView;

/**
 * The focus shape and its place as fractions of the photo, and the blur strength level outside
 * it. Round: centre and radius; linear: centre y, outer half height and feather. A centre left
 * unset is the middle.
 */
public class FocusEditor extends Editor {

    private int focusType;
    private int shape;
    private float centerX = 0.5f;
    private float centerY = 0.5f;
    private float radius;
    private float outerRadius;
    private float feather;

    public void setFocusType(int focusType) {
        this.focusType = focusType;
    }

    public void setShape(int shape) {
        this.shape = shape;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setOuterRadius(float outerRadius) {
        this.outerRadius = outerRadius;
    }

    public void setFeather(float feather) {
        this.feather = feather;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        Bitmap blurred = ImageBlur.stackBlur(source, FocusFragment.blurRadius(focusType, source.getWidth()));
        boolean round = shape == FocusView.SHAPE_ROUND;
        return BitmapProcessor.getInstance().focus(source, blurred, round, centerX, centerY,
                round ? radius : outerRadius, round ? FocusView.ROUND_FEATHER : feather);
    }
}
