package com.LorreLio.potobase.widget.hsvpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.LorreLio.potobase.utils.display.DensityUtils;

/**
 * A square of one hue, saturation growing to the right and value to the top, with a ring on the
 * selected colour; touching it picks the colour under the finger.
 */
public class SVPicker extends View {

    public static final int viewHeight = DensityUtils.dpToPx(160);

    private final Paint areaPaint = new Paint();
    private final float[] hsv = {0f, 1f, 1f};
    private OnSVChangeListener listener;

    public SVPicker(Context context) {
        super(context);
    }

    public void setOnSVChangeListener(OnSVChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the colour's hue, saturation and value.
     */
    public void setInitialColor(int color) {
        Color.colorToHSV(color, hsv);
        updateShader();
        invalidate();
    }

    public void setUpdateInitialColor(int color) {
        setInitialColor(color);
    }

    /**
     * Moves the ring to the colour's saturation and value, keeping the hue.
     */
    public void updateColor(int color, boolean fromUser) {
        float[] picked = new float[3];
        Color.colorToHSV(color, picked);
        hsv[1] = picked[1];
        hsv[2] = picked[2];
        invalidate();
    }

    /**
     * Takes the colour's hue, keeping saturation and value, and returns the colour now selected.
     */
    public int updateHue(int color) {
        float[] picked = new float[3];
        Color.colorToHSV(color, picked);
        hsv[0] = picked[0];
        updateShader();
        invalidate();
        return Color.HSVToColor(hsv);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    private void updateShader() {
        if (getWidth() == 0) {
            return;
        }
        Shader saturation = new LinearGradient(0, 0, getWidth(), 0, Color.WHITE,
                Color.HSVToColor(new float[]{hsv[0], 1f, 1f}), Shader.TileMode.CLAMP);
        Shader value = new LinearGradient(0, 0, 0, getHeight(), Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        areaPaint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), areaPaint);
        float x = hsv[1] * getWidth();
        float y = (1 - hsv[2]) * getHeight();
        canvas.drawCircle(x, y, DensityUtils.dpToPx(7), PaintHolder.getInstance().whiteStrokePaint);
        canvas.drawCircle(x, y, DensityUtils.dpToPx(8), PaintHolder.getInstance().blackStrokePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float s = Math.max(0f, Math.min(1f, event.getX() / Math.max(1, getWidth())));
        float v = Math.max(0f, Math.min(1f, 1f - event.getY() / Math.max(1, getHeight())));
        if (listener != null) {
            listener.onSVChanged(Color.HSVToColor(new float[]{hsv[0], s, v}) & 0xFFFFFF, true);
        }
        return true;
    }
}
