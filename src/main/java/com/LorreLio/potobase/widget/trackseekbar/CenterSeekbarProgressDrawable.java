/*
 * Draws the progress line of a seek bar whose progress starts from a fixed point rather than from
 * the left edge. The start x comes from the fraction given at construction, and the end x comes
 * from the drawable level, 0 to 10000. The seek bar sets the level on its LayerDrawable, which
 * passes it down to this layer. Both x values use the same inset-shortened range as
 * CenterSeekbarBgDrawable.
 */
package com.LorreLio.potobase.widget.trackseekbar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.LorreLio.potobase.utils.display.DensityUtils;

class CenterSeekbarProgressDrawable extends Drawable {

    private float fraction;
    private Paint paint;

    @Override
    protected boolean onLevelChange(int level) {

        return super.onLevelChange(level);
    }

    public CenterSeekbarProgressDrawable(float initialFraction) {
        this(initialFraction,0xff0089ff);
    }

    public CenterSeekbarProgressDrawable(float initialFraction,int color) {
        fraction = initialFraction;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(DensityUtils.dp2px(2));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();

        int centerY = bounds.top + bounds.height() / 2;
        // Example: bounds from 0 to 206 with inset 3 and fraction 0.5 give 3 + 200 * 0.5 = 103.
        int initialLeft = (int) (bounds.left + TrackSeekBar.inset + (bounds.width() - TrackSeekBar.inset * 2) * fraction);

        float left = bounds.left + TrackSeekBar.inset;
        // Despite its name, this is the usable track length, not a coordinate.
        int right = bounds.width() - TrackSeekBar.inset * 2;
        // With the same bounds, level 2500 gives 3 + 200 * 0.25 = 53, so the line runs from 103
        // back to 53. drawLine accepts either order, so progress below the start point draws
        // leftward.
        int endLeft = (int) (left + right * getLevel() / 10000f);

        // With fraction 0, the line starts at the left end of the track and no start dot is drawn.
        if (fraction != 0) {
            canvas.drawCircle(initialLeft, centerY, TrackSeekBar.inset, paint);
        }
        canvas.drawLine(initialLeft, centerY, endLeft, centerY, paint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public int getIntrinsicWidth() {
        return super.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return TrackSeekBar.inset * 2;
    }
}
