/*
 * Draws the crop frame and edits it by touch: the frame starts as the whole view or the largest
 * centred box of the mode's ratio, recomputed by resetFrame on each size change and mode change.
 * ACTION_DOWN picks a corner or a move, and ACTION_MOVE resizes or shifts the frame, clamped to
 * the view's bounds. Both getters read the current frame, so they should be called after layout
 * has set the view's size.
 */
package com.LorreLio.potobase.widget.cropview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.LorreLio.potobase.utils.display.DensityUtils;

/**
 * The crop frame over the photo: the outside is dimmed, the frame shows thirds. A finger near a
 * corner resizes (keeping the mode's ratio), inside the frame it moves it. The frame stays inside
 * the view.
 */
public class CropView extends View {

    /**
     * Width to height of the frame; FREE has none.
     */
    public enum CropMode {
        /**
         * FREE's width of 0 is the value resetFrame and dragCorner test to skip keeping a ratio.
         */
        FREE(0, 0),
        RATIO_1_1(1, 1),
        RATIO_3_4(3, 4),
        RATIO_4_3(4, 3),
        RATIO_9_16(9, 16),
        RATIO_16_9(16, 9);

        final int width;
        final int height;

        CropMode(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private final RectF frame = new RectF();
    private final Paint dimPaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchSlop = DensityUtils.dpToPx(24);
    private final float minSize = DensityUtils.dpToPx(40);
    private CropMode mode = CropMode.FREE;
    /**
     * -1 moving the frame, 0..3 the corner held (left-top, right-top, right-bottom, left-bottom).
     */
    private int corner = -2;
    private float lastX;
    private float lastY;

    public CropView(Context context) {
        super(context);
        dimPaint.setColor(0x99000000);
        linePaint.setColor(0xFFFFFFFF);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DensityUtils.dpToPx(1));
    }

    /**
     * The frame becomes the largest one of the mode's ratio, centred.
     */
    public void setCropMode(CropMode mode) {
        this.mode = mode;
        resetFrame(getWidth(), getHeight());
        invalidate();
    }

    /**
     * The frame in this view's pixels.
     */
    public Rect getCroppedRect() {
        Rect rect = new Rect();
        frame.round(rect);
        rect.intersect(0, 0, getWidth(), getHeight());
        return rect;
    }

    /**
     * The frame's edges as fractions of the view's width and height.
     */
    public RectF getCroppedRatioRect() {
        return new RectF(frame.left / getWidth(), frame.top / getHeight(),
                frame.right / getWidth(), frame.bottom / getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetFrame(w, h);
    }

    private void resetFrame(int w, int h) {
        // With FREE, or before the view has a size, the frame covers the whole view.
        if (mode.width == 0 || w == 0 || h == 0) {
            frame.set(0, 0, w, h);
            return;
        }
        // Fit the width first, then the height if it overflows. For example, a 1080x1000 view in
        // RATIO_3_4 gives fh = 1440 > 1000, so fh = 1000 and fw = 750, and the frame is (165, 0,
        // 915, 1000).
        float fw = w;
        float fh = fw * mode.height / mode.width;
        if (fh > h) {
            fh = h;
            fw = fh * mode.width / mode.height;
        }
        frame.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The even-odd fill leaves the overlap of the two rects unfilled, so only the area outside
        // the frame is dimmed.
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        outside.addRect(frame, Path.Direction.CW);
        canvas.drawPath(outside, dimPaint);
        canvas.drawRect(frame, linePaint);
        // i = 1 and 2 draw the lines at one third and two thirds of the frame's width and height.
        for (int i = 1; i < 3; i++) {
            float x = frame.left + frame.width() * i / 3;
            float y = frame.top + frame.height() * i / 3;
            canvas.drawLine(x, frame.top, x, frame.bottom, linePaint);
            canvas.drawLine(frame.left, y, frame.right, y, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Corners are tested before the inside, so a touch near a corner resizes even when
                // it is also inside the frame.
                corner = findCorner(x, y);
                if (corner == -2 && frame.contains(x, y)) {
                    corner = -1;
                }
                lastX = x;
                lastY = y;
                // Returning false for a touch away from the frame means this view gets no more
                // events from that gesture.
                return corner != -2;
            case MotionEvent.ACTION_MOVE:
                if (corner == -1) {
                    // The step is clamped so no edge leaves the view. For example, with left = 10
                    // a drag of -30 moves the frame only -10.
                    float dx = Math.max(-frame.left, Math.min(getWidth() - frame.right, x - lastX));
                    float dy = Math.max(-frame.top, Math.min(getHeight() - frame.bottom, y - lastY));
                    frame.offset(dx, dy);
                } else if (corner >= 0) {
                    dragCorner(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                // Up, cancel and every other action clear the hold, so moves after them change
                // nothing until the next down.
                corner = -2;
                return true;
        }
    }

    private int findCorner(float x, float y) {
        float[] xs = {frame.left, frame.right, frame.right, frame.left};
        float[] ys = {frame.top, frame.top, frame.bottom, frame.bottom};
        for (int i = 0; i < 4; i++) {
            // Corners are tried in order 0 to 3, so on a frame small enough for corners to share
            // the slop, the lower index wins.
            if (Math.hypot(x - xs[i], y - ys[i]) < touchSlop) {
                return i;
            }
        }
        return -2;
    }

    /**
     * Moves the held corner to (x, y) with the opposite corner fixed; a fixed ratio takes the
     * width from x and the height from it.
     */
    private void dragCorner(float x, float y) {
        // Corners 1 and 2 are on the right, and 2 and 3 are at the bottom; the anchor is the
        // diagonally opposite corner, which stays fixed.
        boolean right = corner == 1 || corner == 2;
        boolean bottom = corner == 2 || corner == 3;
        float anchorX = right ? frame.left : frame.right;
        float anchorY = bottom ? frame.top : frame.bottom;
        float maxW = right ? getWidth() - anchorX : anchorX;
        float maxH = bottom ? getHeight() - anchorY : anchorY;
        // Each side is limited to the room between the anchor and the view's edge, but never below
        // minSize, which wins when the room is smaller.
        float w = Math.max(minSize, Math.min(maxW, Math.abs(x - anchorX)));
        float h = Math.max(minSize, Math.min(maxH, Math.abs(y - anchorY)));
        if (mode.width != 0) {
            // For example, RATIO_16_9 with w = 800 gives h = 450; if maxH = 300, then h = 300 and
            // w becomes about 533.
            h = w * mode.height / mode.width;
            if (h > maxH) {
                h = maxH;
                w = h * mode.width / mode.height;
            }
        }
        // The frame grows away from the anchor on the side of the held corner.
        frame.set(right ? anchorX : anchorX - w, bottom ? anchorY : anchorY - h,
                right ? anchorX + w : anchorX, bottom ? anchorY + h : anchorY);
    }
}
