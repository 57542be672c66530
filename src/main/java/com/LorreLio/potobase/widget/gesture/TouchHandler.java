package com.LorreLio.potobase.widget.gesture;

import android.view.MotionEvent;

/**
 * Turns a sticker's touches, in its parent's coordinates, into one gesture each: a move, or the
 * turn-and-scale or width gesture when a handle started it at the down.
 */
public class TouchHandler {

    static final int MOVE = 0, SCALE_ROTATE = 1, WIDTH = 2;
    private static final int TAP_SLOP = 10;
    private static final long TAP_TIMEOUT = 300;

    private final GestureDelegate delegate;
    private int mode = MOVE;
    private float downX;
    private float downY;
    private long downTime;
    private float lastX;
    private float lastY;
    private boolean moved;

    public TouchHandler(GestureDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The coming gesture turns and scales the sticker about its centre.
     */
    public void startScaleRotate() {
        mode = SCALE_ROTATE;
    }

    /**
     * The coming gesture widens or narrows the sticker's lines.
     */
    public void startWidthAdjust() {
        mode = WIDTH;
    }

    /**
     * True while the current or last touch stayed within a few pixels and a short time.
     */
    public boolean isSingleTap() {
        return !moved && System.currentTimeMillis() - downTime < TAP_TIMEOUT;
    }

    public boolean handleTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                downTime = System.currentTimeMillis();
                moved = false;
                delegate.begin(mode, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(x - downX, y - downY) > TAP_SLOP) {
                    moved = true;
                }
                if (moved) {
                    delegate.update(mode, x, y, lastX, lastY);
                }
                break;
            default:
                mode = MOVE;
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
