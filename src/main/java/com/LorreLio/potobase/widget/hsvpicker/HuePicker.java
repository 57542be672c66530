/*
 * Maps hue linearly onto the bar between two insets of one thumb radius, so that the thumb at hue
 * 0 or near 360 still fits inside the view. The gradient, the drawing and touch handling all use
 * that same mapping. Touches set the hue and report its colour. setInitialColor only moves the
 * thumb.
 */
package com.LorreLio.potobase.widget.hsvpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.LorreLio.potobase.utils.display.DensityUtils;

/**
 * A horizontal rainbow bar with a round thumb; touching it picks the hue under the finger.
 */
public class HuePicker extends View {

    /**
     * The view's height: the thumb's diameter.
     */
    public static final int viewHeight = DensityUtils.dpToPx(28);
    /**
     * The bar's height, centred in the view.
     */
    public static final int barHeight = DensityUtils.dpToPx(8);

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float hue;
    private OnHueChangeListener listener;

    public HuePicker(Context context) {
        super(context);
    }

    public void setOnHueChangeListener(OnHueChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the thumb to the colour's hue without telling the listener.
     */
    public void setInitialColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hue = hsv[0];
        invalidate();
    }

    public void setUpdateInitialColor(int color) {
        setInitialColor(color);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Seven stops at 0, 60, … 360 degrees, so the bar begins and ends on red.
        int[] colors = new int[7];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        }
        // The gradient spans the same inset range the thumb travels, so the colour under the thumb
        // matches its hue.
        barPaint.setShader(new LinearGradient(thumbRadius(), 0, w - thumbRadius(), 0, colors, null, Shader.TileMode.CLAMP));
    }

    private float thumbRadius() {
        return viewHeight / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = thumbRadius();
        float cy = getHeight() / 2f;
        canvas.drawRect(r, cy - barHeight / 2f, getWidth() - r, cy + barHeight / 2f, barPaint);
        // Hue to x: for example, with r = 20 and a width of 380 the track is 340 px, so hue 180
        // sits at 20 + 0.5 × 340 = 190.
        float x = r + hue / 360f * (getWidth() - 2 * r);
        Paint thumb = PaintHolder.getInstance().plainFillPaint;
        // The fill paint is shared through PaintHolder, so its colour is set again on every draw.
        thumb.setColor(Color.HSVToColor(new float[]{hue, 1f, 1f}));
        canvas.drawCircle(x, cy, r - 2, thumb);
        canvas.drawCircle(x, cy, r - 2, PaintHolder.getInstance().whiteStrokePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float r = thumbRadius();
        // The inverse of onDraw's mapping: a touch at x = 190 with r = 20 and width 380 gives (190
        // − 20) / 340 = 0.5, hence hue 180. The max of 1 guards the division on a view narrower
        // than two radii.
        float fraction = (event.getX() - r) / Math.max(1f, getWidth() - 2 * r);
        // The clamp keeps the hue in 0 up to just under 360, whichever way the finger leaves the
        // bar.
        hue = Math.max(0f, Math.min(359.9f, fraction * 360f));
        invalidate();
        if (listener != null) {
            // The colour is masked to its RGB bits, so the alpha byte is zero.
            listener.onHueChanged(Color.HSVToColor(new float[]{hue, 1f, 1f}) & 0xFFFFFF, true);
        }
        return true;
    }
}
