/*
 * Draws the round seek-bar thumb: a filled circle in fillColor, or in pressedColor while the
 * drawable state contains pressed, outlined by a ring in strokeColor. isStateful returns true so
 * the view passes its state in, and draw reads getState on every call. A filter given to
 * setColorFilter is applied only to the ring. The no-argument constructor fills with white and
 * strokes with the selected-text colour.
 */
package com.LorreLio.potobase.widget.trackseekbar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.ResourceUtil;
import com.LorreLio.potobase.utils.display.DensityUtils;

class CustomThumbDrawable extends Drawable {

    /**
     * Field initialisers run before the constructor body, so the constructor arguments always
     * replace these defaults.
     */
    private int fillColor = ResourceUtil.getColor2(R.color.white);
    private int strokeColor = ResourceUtil.getColor2(R.color.maincollage_text_selected);
    private Paint paint;

    private ColorFilter colorFilter;
    public CustomThumbDrawable(int fillColor,int strokeColor){
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        // The bounds start as a 20dp square, the same as the intrinsic size, until the seek bar
        // moves the thumb.
        setBounds(0,0,DensityUtils.dp2px(20),DensityUtils.dp2px(20));

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(DensityUtils.dp2px(2));
        paint.setAntiAlias(true);
    }

    /**
     * The pressed fill ignores the constructor arguments and is always the selected-text colour.
     */
    private int pressedColor = ResourceUtil.getColor2(R.color.maincollage_text_selected);

    @Override
    public boolean isStateful() {
        return true;
    }

    public CustomThumbDrawable(){
        this(ResourceUtil.getColor2(R.color.white), ResourceUtil.getColor2(R.color.maincollage_text_selected));
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
    }

    @Override
    public int getIntrinsicHeight() {
        return DensityUtils.dp2px(20);
    }

    @Override
    public int getIntrinsicWidth() {
        return DensityUtils.dp2px(20);
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setColor(fillColor);
        int[] drawableState = getState();
        for (int i : drawableState) {
            if (i == android.R.attr.state_pressed){
                paint.setColor(pressedColor);
            }
        }
        int width = getBounds().width();
        int height = getBounds().height();

        int cy = height / 2;
        int cx = width / 2;
        // The radius is half the smaller side. Example: 60x40 bounds give cx 30, cy 20, radius 20.
        int radius = width > height ? cy : cx;

        float strokeWidth = paint.getStrokeWidth();
        // Subtracting half the stroke keeps the ring's outer edge inside the bounds. With a 6px
        // stroke, radius 20 becomes 17 after conversion back to int.
        radius -= strokeWidth / 2;
        paint.setStyle(Paint.Style.FILL);
        // The paint keeps its filter between calls, so it is cleared here to keep the ring's
        // filter off the fill.
        paint.setColorFilter(null);
        canvas.drawCircle(cx+getBounds().left,cy+getBounds().top,radius,paint);

        paint.setStyle(Paint.Style.STROKE);
        // This replaces the fill or pressed colour chosen above, so the ring never changes colour
        // with state.
        paint.setColor(strokeColor);
        if (colorFilter != null){
            paint.setColorFilter(colorFilter);
        }
        canvas.drawCircle(cx+getBounds().left,cy+getBounds().top,radius,paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        colorFilter = cf;
    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
