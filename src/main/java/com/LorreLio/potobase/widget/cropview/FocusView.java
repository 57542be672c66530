package com.LorreLio.potobase.widget.cropview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.LorreLio.potobase.utils.display.DensityUtils;

/**
 * Marks the part of the photo that stays sharp: a circle (round) or a horizontal band (linear).
 * One finger moves it, two fingers pinch its size. Its place is reported when it first gets a
 * size, when the shape changes and when a gesture ends.
 */
public class FocusView extends View {

    public static final int SHAPE_ROUND = 1;
    public static final int SHAPE_LINEAR = 2;
    /**
     * The share of a round focus's radius that fades into the blur.
     */
    public static final float ROUND_FEATHER = 0.3f;

    private int shape = SHAPE_ROUND;
    private float centerX = 0.5f;
    private float centerY = 0.5f;
    /**
     * Round: a fraction of the shorter side; linear: the band's half height as a fraction of the
     * height.
     */
    private float radius = 0.3f;
    private float feather = 0.3f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private FocusViewListener listener;
    private float lastX;
    private float lastY;
    private double lastSpan;

    public FocusView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(DensityUtils.dpToPx(1.5f));
    }

    public void setOnFocusChangeListener(FocusViewListener listener) {
        this.listener = listener;
    }

    public void setCurrentType(int type) {
        shape = type;
        invalidate();
        notifyFocus();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(new Runnable() {
            @Override
            public void run() {
                notifyFocus();
            }
        });
    }

    private void notifyFocus() {
        if (listener != null && getWidth() > 0) {
            listener.onFocusChanged(shape, centerX, new float[]{centerY, radius, feather});
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        if (shape == SHAPE_ROUND) {
            float r = radius * Math.min(w, h);
            canvas.drawCircle(centerX * w, centerY * h, r, paint);
            canvas.drawCircle(centerX * w, centerY * h, r * (1 - ROUND_FEATHER), paint);
        } else {
            float r = radius * h;
            canvas.drawLine(0, centerY * h - r, w, centerY * h - r, paint);
            canvas.drawLine(0, centerY * h + r, w, centerY * h + r, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpan = span(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    double span = span(event);
                    if (lastSpan > 0) {
                        radius = (float) Math.max(0.05, Math.min(1.0, radius * span / lastSpan));
                    }
                    lastSpan = span;
                } else {
                    centerX = Math.max(0f, Math.min(1f, centerX + (event.getX() - lastX) / getWidth()));
                    centerY = Math.max(0f, Math.min(1f, centerY + (event.getY() - lastY) / getHeight()));
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                notifyFocus();
                return true;
            default:
                return true;
        }
    }

    private static double span(MotionEvent event) {
        return Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    public interface FocusViewListener {
        /**
         * cx is the centre's x and values[0] holds the centre's y, the radius and the feather,
         * all as fractions.
         */
        void onFocusChanged(int shape, float cx, float[]... values);
    }
}
