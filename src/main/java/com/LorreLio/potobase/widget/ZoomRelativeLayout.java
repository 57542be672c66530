package com.LorreLio.potobase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.RelativeLayout;

/**
 * The frame that holds the photo and its overlays. While zooming is allowed, two fingers pinch
 * it between 1x and 4x and carry it along as their midpoint moves.
 */
public class ZoomRelativeLayout extends RelativeLayout {

    private static final float MAX_SCALE = 4f;

    private boolean canZoom = true;
    private int offsetLeft;
    private int offsetTop;
    private float lastFocusX;
    private float lastFocusY;
    private final ScaleGestureDetector detector;

    public ZoomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = Math.max(1f, Math.min(MAX_SCALE, getScaleX() * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    /**
     * Where the frame's container sits in its parent; pinch midpoints are taken in the
     * container's coordinates, so the frame's own zoom does not move them.
     */
    public void setOffset(int left, int top) {
        offsetLeft = left;
        offsetTop = top;
    }

    public void setCanZoom(boolean canZoom) {
        this.canZoom = canZoom;
    }

    /**
     * Back to 1x, unmoved.
     */
    public void resetZoom() {
        setScaleX(1f);
        setScaleY(1f);
        setTranslationX(0);
        setTranslationY(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canZoom && ev.getPointerCount() > 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canZoom) {
            return false;
        }
        detector.onTouchEvent(event);
        if (event.getPointerCount() > 1) {
            float focusX = containerX(event);
            float focusY = containerY(event);
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                setTranslationX(getTranslationX() + focusX - lastFocusX);
                setTranslationY(getTranslationY() + focusY - lastFocusY);
            }
            lastFocusX = focusX;
            lastFocusY = focusY;
        }
        return true;
    }

    /**
     * The fingers' midpoint in the container: local points go through this frame's scale and
     * position, then the container's offset.
     */
    private float containerX(MotionEvent event) {
        float mid = (event.getX(0) + event.getX(1)) / 2;
        return offsetLeft + getLeft() + getTranslationX() + getPivotX() + (mid - getPivotX()) * getScaleX();
    }

    private float containerY(MotionEvent event) {
        float mid = (event.getY(0) + event.getY(1)) / 2;
        return offsetTop + getTop() + getTranslationY() + getPivotY() + (mid - getPivotY()) * getScaleY();
    }
}
