/*
 * Animates a loading indicator by cross-fading between four frame drawables according to the
 * drawable level. Each level change picks the current frame and an eased alpha. draw then paints
 * the current frame and, through an alpha layer, the next one over it. Bounds, alpha and color
 * filter are passed on to all four frames, and the Callback methods relay requests to this
 * drawable's own callback under its own identity.
 */
package com.LorreLio.potobase.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.ResourceUtil;

public class PotoProgressDrawable extends Drawable implements Drawable.Callback {

    private static final Interpolator interpolator = new AccelerateDecelerateInterpolator();

    private Drawable[] frames;
    private int frameIndex;
    private int alpha;

    public PotoProgressDrawable() {
        frames = new Drawable[4];
        frames[0] = ResourceUtil.getDrawable2(R.drawable.common_loading_1);
        frames[1] = ResourceUtil.getDrawable2(R.drawable.common_loading_2);
        frames[2] = ResourceUtil.getDrawable2(R.drawable.common_loading_3);
        frames[3] = ResourceUtil.getDrawable2(R.drawable.common_loading_4);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        for (Drawable frame : frames) {
            frame.setBounds(bounds);
        }
        super.onBoundsChange(bounds);
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Every 2500 levels is one frame step, cycling through four frames. For example, level
        // 6250 gives frame 2 and progress 1250 / 2500 = 0.5, while the maximum level 10000 wraps
        // to frame 0 with progress 0.
        frameIndex = level / 2500 % 4;
        float progress = (level - (level / 2500) * 2500) / 2500f;
        // Accelerate-decelerate easing maps progress to the next frame's opacity, so the fade
        // starts and ends slowly. Progress 0.5 maps to 0.5, which gives an alpha of 128.
        alpha = Math.round(interpolator.getInterpolation(progress) * 255);
        Log.d("aaee", frameIndex + "@" + alpha);
        // Returning true reports that the level change alters the drawing, so the drawable gets
        // redrawn.
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        // frameIndex stays 0 until the first level change, and alpha stays 0 with it.
        Drawable currentFrame = frames[frameIndex];
        Drawable nextFrame = frames[(frameIndex + 1) % 4];

        currentFrame.draw(canvas);
        // The next frame is drawn into a layer that is composited at the eased alpha over the
        // current frame. restore then pops that layer.
        canvas.saveLayerAlpha(
                getBounds().left,
                getBounds().top,
                getBounds().right,
                getBounds().bottom,
                alpha,
                Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG);
        nextFrame.draw(canvas);
        canvas.restore();
    }

    /**
     * This sets each frame's own alpha. The per-level fade alpha from draw is applied on top of
     * it.
     */
    @Override
    public void setAlpha(int alpha) {
        for (Drawable frame : frames) {
            frame.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        for (Drawable frame : frames) {
            frame.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // The request is forwarded with this drawable as the source rather than the frame, so the
        // host treats it as a change to the composite.
        Callback callback = getCallback();
        if (callback != null) {
            callback.invalidateDrawable(this);
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        Callback callback = getCallback();
        if (callback != null) {
            callback.scheduleDrawable(this, what, when);
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        Callback callback = getCallback();
        if (callback != null) {
            callback.unscheduleDrawable(this, what);
        }
    }
}
