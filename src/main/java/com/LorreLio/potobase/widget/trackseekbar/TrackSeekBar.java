/*
 * Horizontal seek bar that replaces its thumb and track with the drawables in this package,
 * picking colours from a trackTheme attribute. The defaultProgress attribute, divided by max,
 * becomes the fixed start of the progress line, so progress is drawn from that point to the thumb.
 * Each constructor reads the attributes before setupDrawables, because the drawables take the
 * theme and fraction when they are built. The one-argument constructor reads nothing, so it gets
 * theme 0 and fraction 0. Changing progress or max later does not move the start point.
 */
package com.LorreLio.potobase.widget.trackseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.util.Log;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.ResourceUtil;
import com.LorreLio.potobase.utils.display.DensityUtils;

public class TrackSeekBar extends AppCompatSeekBar {

    /**
     * This is the end inset and start-dot radius in pixels, shared through this static field by
     * the drawables in the package.
     */
    public static final int inset = DensityUtils.dp2px(3);
    private int max;
    private int defaultProgress;
    private float initialFraction;

    private int theme;
    public TrackSeekBar(Context context) {
        super(context);
        setupDrawables();
    }

    public TrackSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);

        setupDrawables();
    }

    public TrackSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);

        setupDrawables();
    }

    private void readAttributes(Context context, AttributeSet attrs) {

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TrackSeekBar);

        try {
            // This reads the max already applied by the superclass constructor from XML. A max set
            // later in code does not change initialFraction.
            max = getMax();
            defaultProgress = typedArray.getInt(R.styleable.TrackSeekBar_defaultProgress,0);
            // Example: defaultProgress 50 with max 100 gives 0.5. Float division means no
            // exception is thrown here.
            initialFraction = ((float) (defaultProgress)) / ((float) max);

            // Theme 0 is used when the attribute is absent.
            theme = typedArray.getInt(R.styleable.TrackSeekBar_trackTheme,0);

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            typedArray.recycle();
        }
    }

    private void setupDrawables() {
        Log.e("msc","mSbTheme = "+theme);
        // Theme 0 uses the thumb's default colours over the faint dark track.
        if (theme == 0){
            setThumb(new CustomThumbDrawable());
            CenterSeekbarBgDrawable baseDrawable = new CenterSeekbarBgDrawable();
            CenterSeekbarProgressDrawable progressDrawable = new CenterSeekbarProgressDrawable(initialFraction);
            Drawable[] drawables = new Drawable[]{
                    baseDrawable,progressDrawable
            };
            // The background is layer 0 so the progress line draws on top of it. The seek bar's
            // level reaches both layers through the LayerDrawable.
            LayerDrawable layerDrawable = new LayerDrawable(drawables);
            setProgressDrawable(layerDrawable);
        }else if (theme == 2) {

            setThumb(new CustomThumbDrawable(ResourceUtil.getColor2(R.color.maincollage_text_selected), 0xffffffff));
            CenterSeekbarBgDrawable baseDrawable = new CenterSeekbarBgDrawable(0xffffffff);
            CenterSeekbarProgressDrawable progressDrawable = new CenterSeekbarProgressDrawable(initialFraction,ResourceUtil.getColor2(R.color.maincollage_text_selected));
            Drawable[] drawables = new Drawable[]{
                    baseDrawable, progressDrawable
            };
            LayerDrawable layerDrawable = new LayerDrawable(drawables);
            setProgressDrawable(layerDrawable);
        }else{


            setThumb(new CustomThumbDrawable(ResourceUtil.getColor2(R.color.maincollage_text_selected),ResourceUtil.getColor2(R.color.maincollage_text_selected)));
            CenterSeekbarBgDrawable baseDrawable = new CenterSeekbarBgDrawable(0xffe0e0e0);
            CenterSeekbarProgressDrawable progressDrawable = new CenterSeekbarProgressDrawable(initialFraction,ResourceUtil.getColor2(R.color.maincollage_text_selected));
            Drawable[] drawables = new Drawable[]{
                    baseDrawable, progressDrawable
            };
            LayerDrawable layerDrawable = new LayerDrawable(drawables);
            setProgressDrawable(layerDrawable);
        }
    }



}
