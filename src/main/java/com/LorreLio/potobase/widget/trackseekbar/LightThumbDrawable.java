/*
 * Draws the thumb of TrackVerticalSeekBar as the brightness bitmap centred in the current bounds.
 * The paint is used only for the alpha set through setAlpha. isStateful returns true, but draw
 * does not read the state, so the thumb looks the same when pressed.
 */
package com.LorreLio.potobase.widget.trackseekbar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.ResourceUtil;
import com.LorreLio.potobase.utils.display.DensityUtils;

class LightThumbDrawable extends Drawable {

    private int color = ResourceUtil.getColor2(R.color.maincollage_text_selected);
    private Paint paint;
    /**
     * The bitmap is loaded once for each drawable, when the instance is created.
     */
    private Bitmap icon = ResourceUtil.getBitmap2(R.drawable.ic_brightness);
    public LightThumbDrawable(){
        // The bounds start as a 33dp square, while the intrinsic size reported below is 27dp.
        setBounds(0,0,DensityUtils.dp2px(33),DensityUtils.dp2px(33));

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
    }

    @Override
    public int getIntrinsicHeight() {
        return DensityUtils.dp2px(27);
    }

    @Override
    public int getIntrinsicWidth() {
        return DensityUtils.dp2px(27);
    }

    @Override
    public void draw(Canvas canvas) {

        int width = getBounds().width();
        int height = getBounds().height();

        // Integer division centres the bitmap. Example: bounds of 99px and a 72px bitmap give an
        // offset of 13. A bitmap larger than the bounds gets a negative offset and spills over
        // both edges.
        canvas.drawBitmap(icon,getBounds().left + (width - icon.getWidth()) / 2,getBounds().top + (height- icon.getHeight()) / 2,paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
