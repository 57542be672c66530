/*
 * Paints three concentric filled circles, from a light gray outer circle to a white middle and a
 * dark gray center, sized from the width left after padding. onMeasure records that content size,
 * and drawRings reads it on each draw, so drawing depends on a measure pass having run. onLayout
 * is empty because the view has no children.
 */
package com.LorreLio.potobase.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CompositeColorView extends View {

    private static final String TAG = CompositeColorView.class.getSimpleName();
    private final int defaultOuterColor = 0xFFCCCCCC;
    private final int defaultMiddleColor = 0xFFFFFFFF;
    private final int defaultInnerColor = 0xFF444444;
    private int contentWidth = 0;
    private int contentHeight = 0;
    private int outerColor;
    private int middleColor;
    private int innerColor;
    private Paint paint;

    public CompositeColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CompositeColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompositeColorView(Context context) {
        this(context, null);
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        outerColor = defaultOuterColor;
        middleColor = defaultMiddleColor;
        innerColor = defaultInnerColor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec size is taken whatever the mode, so wrap_content also receives all the space
        // the parent offers.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        // Content size subtracts the padding. It turns negative if the padding exceeds the
        // measured size.
        contentWidth = w - getPaddingLeft() - getPaddingRight();
        contentHeight = h - getPaddingTop() - getPaddingBottom();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

    }

    @Override
    public void onDraw(Canvas canvas) {
        drawRings(canvas);
    }

    private void drawRings(Canvas canvas) {
        // All radii derive from the width alone. For a 120 px content width they are 60, 40 and
        // 20, and they are drawn largest first so each smaller circle covers the middle of the one
        // before.
        int contentRadius = contentWidth / 2;
        int outerRadius = contentRadius;
        int middleRadius = contentWidth / 3;
        int innerRadius = contentWidth / 6;

        // 画外圈
        paint.setColor(outerColor);
        // The center sits at half the content size, measured from the view origin without adding
        // the left or top padding.
        canvas.drawCircle(contentWidth / 2, contentHeight / 2, outerRadius, paint);

        // 画中圈
        paint.setColor(middleColor);
        canvas.drawCircle(contentWidth / 2, contentHeight / 2, middleRadius, paint);

        // 画内圈
        paint.setColor(innerColor);
        canvas.drawCircle(contentWidth / 2, contentHeight / 2, innerRadius, paint);
    }
}
