/*
 * Vertical seek bar that draws a brightness-icon thumb over a white track with a gap around the
 * thumb. It reads the same defaultProgress attribute as TrackSeekBar and derives an initial
 * fraction from it. setupDrawables uses no attribute and always installs LightThumbDrawable over a
 * LayerDrawable of EmptyDrawable and LightSeekbarProgressDrawable.
 */
package com.LorreLio.potobase.widget.trackseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.utils.display.DensityUtils;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;

public class TrackVerticalSeekBar extends VerticalSeekBar {
    /**
     * This holds the same pixel value as TrackSeekBar.inset, which is the field the drawables in
     * this package read.
     */
    public static final int inset = DensityUtils.dp2px(3);
    private int max;
    private int defaultProgress;
    private float initialFraction;
    public TrackVerticalSeekBar(Context context) {
        super(context);
        setupDrawables();
    }

    public TrackVerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
        setupDrawables();
    }

    public TrackVerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);

        setupDrawables();
    }

    private void readAttributes(Context context, AttributeSet attrs) {

        // The TrackSeekBar styleable is used here, so the vertical bar accepts the same XML
        // attributes.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TrackSeekBar);

        try {
            max = getMax();
            defaultProgress = typedArray.getInt(R.styleable.TrackSeekBar_defaultProgress,0);
            // Example: defaultProgress 30 with max 100 gives 0.3.
            initialFraction = ((float) (defaultProgress)) / ((float) max);

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Recycling in finally returns the TypedArray even if reading fails.
            typedArray.recycle();
        }
    }

    private void setupDrawables() {

        setThumb(new LightThumbDrawable());
        EmptyDrawable baseDrawable = new EmptyDrawable();
        LightSeekbarProgressDrawable progressDrawable = new LightSeekbarProgressDrawable();
        Drawable[] drawables = new Drawable[]{
                baseDrawable, progressDrawable
        };
        // The progress layer comes last so it draws over the base. The level set by the seek bar
        // reaches both layers.
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        setProgressDrawable(layerDrawable);
    }


}
