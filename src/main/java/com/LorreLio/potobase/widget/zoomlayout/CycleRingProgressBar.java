/*
 * Draws a circular progress ring. onDraw fits a square oval inside the view from its smaller side,
 * strokes a full track ring, then draws an arc over it whose sweep is the progress times 360
 * degrees. setProgress clamps, stores and redraws, and onDraw resets the stroke widths on every
 * draw so they follow size changes.
 */
package com.LorreLio.potobase.widget.zoomlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.LorreLio.potobase.R;

/**
 * A ring that fills clockwise from the top as the progress goes from 0 to 1, over a faint full
 * ring. The ring's width is a tenth of the view's smaller side.
 */
public class CycleRingProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;

    public CycleRingProgressBar(Context context) {
        this(context, null);
    }

    public CycleRingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(getResources().getColor(R.color.progress_ring_track));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(getResources().getColor(R.color.progress_ring));
    }

    /**
     * Clamped to 0..1.
     */
    public void setProgress(float progress) {
        // For example, 1.3 becomes 1 and -0.2 becomes 0.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10f;
        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        // Half a stroke is inset on each side because the stroke is centred on the oval. Example:
        // a 200x100 view gives size 100 and stroke 10, so the oval spans 55..145 by 5..95 and the
        // ring's outer edge fills the height.
        float left = (getWidth() - size + stroke) / 2f;
        float top = (getHeight() - size + stroke) / 2f;
        oval.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawOval(oval, trackPaint);
        // -90 degrees starts the arc at the top and a positive sweep runs clockwise, so progress
        // 0.25 ends at the right.
        canvas.drawArc(oval, -90f, 360f * progress, false, progressPaint);
    }
}
