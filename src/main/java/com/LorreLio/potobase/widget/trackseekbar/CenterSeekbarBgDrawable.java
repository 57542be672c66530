/*
 * Draws the background track of a horizontal seek bar as one 2dp line with round caps across the
 * vertical centre of the bounds, shortened at each end by TrackSeekBar.inset. TrackSeekBar puts it
 * in the bottom layer of a LayerDrawable, under CenterSeekbarProgressDrawable.
 */
package com.LorreLio.potobase.widget.trackseekbar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.LorreLio.potobase.utils.display.DensityUtils;

class CenterSeekbarBgDrawable extends Drawable {

    private Paint paint = new Paint();

    public CenterSeekbarBgDrawable(){
        // The default colour is ARGB black with an alpha of 0x26 out of 0xff, so the track shows
        // as a faint dark line.
        this(0x26000000);
    }

    public CenterSeekbarBgDrawable(int color){
        paint.setStrokeWidth(DensityUtils.dp2px(2));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(color);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int centerY = bounds.top + bounds.height() / 2;
        // Insetting both ends by the same amount as CenterSeekbarProgressDrawable keeps the track
        // and the progress line on the same x range.
        canvas.drawLine(bounds.left + TrackSeekBar.inset, centerY, bounds.right - TrackSeekBar.inset, centerY, paint);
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
        // Two insets equal the diameter of the start dot that CenterSeekbarProgressDrawable draws
        // with radius inset.
        return TrackSeekBar.inset * 2;
    }
}
