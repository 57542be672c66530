/*
 * A FrameLayout that, while clipping is enabled, draws itself and its children only inside a
 * circle, as for a reveal animation. Callers place the center with setRevealCenter and animate
 * setClipRadius, which invalidates on every change. setClipOutLines switches the clip on or off,
 * and when it is off, draw passes straight to the superclass.
 */
package com.LorreLio.potobase.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ClipRevealFrame extends FrameLayout {

    boolean clipEnabled;
    float centerX, centerY,
            clipRadius = 2000; // 动画的半径
    private Path clipPath;

    public ClipRevealFrame(Context context) {
        super(context);
        init();
    }

    public ClipRevealFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClipRevealFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clipPath = new Path();
        clipEnabled = false;
        // A ViewGroup flagged as not drawing and without a background can skip draw() and go
        // directly to dispatchDraw, which would bypass the clipping override.
        setWillNotDraw(false);
    }

    public void setClipOutLines(boolean clipOutLines) {
        clipEnabled = clipOutLines;
    }

    /**
     * The coordinates are in this view's own space. No invalidate is issued here, so the new
     * center shows on the next redraw.
     */
    public void setRevealCenter(int l, int t) {
        centerX = l;
        centerY = t;
    }

    public void setClipRadius(float radius) {
        clipRadius = radius;
        invalidate();
    }

    public float getClipRadius() {
        return clipRadius;
    }


    @Override
    public void draw(Canvas canvas) {

        if (!clipEnabled) {
            super.draw(canvas);
        } else {
            // The returned save count lets restoreToCount drop the clip afterward, so it does not
            // affect later drawing on the shared canvas.
            int checkPoint = canvas.save();
            clipPath.reset();
            clipPath.addCircle(centerX, centerY, clipRadius, Path.Direction.CW);
            try {
                canvas.clipPath(clipPath);
            } catch (Exception ex) {
                ex.printStackTrace();
                // If path clipping throws, the code falls back to the circle's bounding square.
                // For example, center (100, 100) with radius 50 clips to 50..150 on both axes.
                canvas.clipRect((int) centerX - clipRadius, (int) centerY - clipRadius,
                        (int) centerX + clipRadius, (int) centerY + clipRadius);
            }
            super.draw(canvas);
            canvas.restoreToCount(checkPoint);
        }
    }
}
