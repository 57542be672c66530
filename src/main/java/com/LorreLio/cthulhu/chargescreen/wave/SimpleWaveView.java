/*
 * Draws a strip of repeating waves by tiling one wave shape across the width. The shape is built
 * once in a 500 × 500 box and scaled by a matrix to a tile of width / waveCount by the view
 * height. onDraw shifts the tiles left by movePercent of a tile and squashes them toward the
 * bottom by wavePercent.
 */
package com.LorreLio.cthulhu.chargescreen.wave;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class SimpleWaveView extends View {
    private Paint paint;
    /**
     * wavePercent is the vertical scale in 0.1..1 applied about the bottom edge; movePercent is
     * the scroll phase as a fraction of one tile.
     */
    private float wavePercent = 1f;
    private float movePercent = 0f;
    private Path sinePath;
    private float waveCount = 7.3f;
    private Matrix matrix = new Matrix();
    private RectF targetRect = new RectF();
    private final RectF sourceRect = new RectF(0f, 0f, 500f, 500f);
    private int color;

    public SimpleWaveView(Context context) {
        super(context);
    }

    public SimpleWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SimpleWaveView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public int getColor() {
        return color;
    }

    private Paint getPaint() {
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(0x70FF0000);
        }
        return paint;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            updateMatrix();
        }
    }

    private void updateMatrix() {
        matrix.reset();
        targetRect.left = 0;
        targetRect.top = 0;
        // Tile width is cut to whole pixels; width 1080 with waveCount 1.3 gives 830, so the box
        // is stretched 1.66 times across.
        targetRect.right = (int) (getWidth() / waveCount);
        targetRect.bottom = getHeight();

        matrix.setRectToRect(sourceRect, targetRect, Matrix.ScaleToFit.FILL);
        // The path is rebuilt in its 500 × 500 box before scaling, so each size change scales it
        // once. The tile size follows waveCount only here, while onDraw reads it every frame.
        sinePath = null;
        getSineWavePath().transform(matrix);
        invalidate();
    }

    private Path getSineWavePath() {
        if (sinePath == null) {
            sinePath = new Path();
            // One full period: from just below the box it rises to mid-height, a crest with
            // control at y -200, a trough with control at 700, ending at y 250 so adjacent tiles
            // join.
            sinePath.moveTo(0f, 501f);
            sinePath.lineTo(0f, 250f);
            sinePath.quadTo(125f, -200f, 250f, 250f);
            sinePath.quadTo(375f, 700f, 500f, 250f);
            sinePath.lineTo(500f, 501f);
            sinePath.close();
        }
        return sinePath;
    }

    public void setWavePercent(float percent) {
        // Maps 0..1 to 0.1..1 so the wave never flattens completely; 0.5 gives 0.55.
        this.wavePercent = 0.1f + 0.9f * percent;
        invalidate();
    }

    public void setMovePercent(float percent) {

        this.movePercent = percent;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        getPaint().setColor(color);
        invalidate();
    }

    public void setWaveCount(float count) {
        waveCount = count;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        // Pivoting at the bottom edge keeps the wave's base on the bottom while its height
        // shrinks.
        canvas.scale(1f, wavePercent, 0f, getHeight());

        int itemWidth = (int) (getWidth() / waveCount);
        // ceil(waveCount) + 1 tiles cover the width plus the part shifted in by scrolling;
        // waveCount 1.3 draws 3 tiles.
        int advance = (int) Math.ceil(waveCount);


        canvas.translate(-movePercent * itemWidth, 0f);
        for (int i = 0; i < advance + 1; i++) {
            canvas.drawPath(getSineWavePath(), getPaint());
            canvas.translate(itemWidth, 0f);
        }
        canvas.restore();
    }

}
