/*
 * Fills the whole view with either one colour or a top-to-bottom gradient between two colours;
 * setColors and any size change rebuild the paint, and onDraw paints a single rectangle with it.
 */
package com.LorreLio.cthulhu.chargescreen.wave;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class SimpleFillView extends View {
    private Paint paint;
    private int topColor = 0x70FF0000;
    private int bottomColor = 0x70FFFF00;

    public SimpleFillView(Context context) {
        super(context);
    }

    public SimpleFillView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleFillView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SimpleFillView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient is sized to the height in pixels, so it must be recreated whenever the size
        // changes.
        if (w != oldw || h != oldh) {
            updateShader();
        }
    }

    private Paint getPaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
        }
        return paint;
    }

    public int getTopColor() {
        return topColor;
    }

    public int getBottomColor() {
        return bottomColor;
    }

    private void updateShader() {
        // Equal colours need no gradient, so the shader is dropped and the paint's plain colour is
        // used.
        if (topColor == bottomColor) {
            getPaint().setShader(null);
            getPaint().setColor(topColor);
        } else {
            // With a shader the paint colour only supplies alpha; opaque white leaves the
            // gradient's own alpha unchanged.
            getPaint().setColor(0xFFFFFFFF);
            getPaint().setShader(new LinearGradient(0f, 0f, 0f, getHeight(), topColor, bottomColor, Shader.TileMode.CLAMP));
        }

        invalidate();
    }

    public void setColors(int top, int bottom) {
        // Unchanged colours skip building a new shader and redrawing.
        if (topColor != top || bottomColor != bottom) {
            topColor = top;
            bottomColor = bottom;
            updateShader();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn one pixel past each edge so the rectangle covers the whole view.
        canvas.drawRect(-1f, -1f, getWidth() + 1, getHeight() + 1, getPaint());
    }
}
