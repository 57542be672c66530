/*
 * Draws a white 2dp line across the full width of the bounds, broken by a 16dp gap on each side of
 * the x position given by the drawable level (0 to 10000). The thumb therefore sits in an empty
 * stretch of track. TrackVerticalSeekBar uses it as the top layer over an EmptyDrawable, and it
 * ignores alpha and colour filters.
 */
package com.LorreLio.potobase.widget.trackseekbar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.LorreLio.potobase.utils.display.DensityUtils;

class LightSeekbarProgressDrawable extends Drawable {

    private int strokeWidth = DensityUtils.dp2px(2);
    private int gap = DensityUtils.dp2px(16);
    private Paint paint;
    public LightSeekbarProgressDrawable() {

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected boolean onLevelChange(int level) {
        return super.onLevelChange(level);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int centerY = bounds.top + bounds.height() / 2;
        int startX = bounds.left;
        int endX = bounds.right;

        float left = bounds.left;
        int width = bounds.width();
        // Example: left 0, width 300 and level 5000 give endLeft 150. With a gap of 48px, the
        // segments are 0 to 102 and 198 to 300.
        int endLeft = (int) (left + width * getLevel() / 10000f);

        // leave a gap around the thumb position on both sides
        if (startX < endLeft - gap){
            // A segment is drawn only if it has positive length, so near either end only the other
            // segment appears.
            canvas.drawLine(startX ,centerY ,endLeft - gap,centerY,paint);
        }
        if (endLeft + gap < endX){
            canvas.drawLine(endLeft + gap,centerY,endX,centerY,paint);
        }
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
        // Twice the stroke width gives the 2dp line some vertical room in the layout.
        return strokeWidth * 2;
    }
}
