/*
 * Fills the whole view with a vertical gradient running top to bottom through ten color stops
 * between two RGB endpoints. Each onDraw builds the stops and a new LinearGradient for the current
 * height, then paints a rectangle covering the view with it.
 */
package com.LorreLio.potobase.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class LinearGradientView extends View {
    private final String className = getClass().getName();
    LinearGradient gradient;
    private Paint paint;
    private Rect bounds;

    public LinearGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setFocusable(true);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bounds = new Rect();
    }

    /**
     * Produces parts + 2 = 10 colors: the start, eight steps and the exact end. Each step
     * subtracts (start - end) / parts using integer division, so the eighth step can fall short of
     * the end, and the last entry corrects that. For red going from 254 to 217 the step is 37 / 8
     * = 4, giving 250, 246, ... 222 and then 217.
     */
    private int[] buildGradientColors(int startR, int startG, int startB, int endR, int endG, int endB) {
        int parts = 8;
        int[] colors = new int[parts + 2];
        int r, g, b;
        r = startR;
        g = startG;
        b = startB;
        colors[0] = Color.rgb(r, g, b);
        for (int h = 0; h < parts; h++) {
            r = startR - (startR - endR) / parts * (h + 1);
            g = startG - (startG - endG) / parts * (h + 1);
            b = startB - (startB - endB) / parts * (h + 1);
            colors[h + 1] = Color.rgb(r, g, b);
        }
        colors[parts + 1] = Color.rgb(endR, endG, endB);
        return colors;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] cs1 = {0xFF1774DC, 0xFF8534C0};
        int[] cs2 = {0xFF46A2C7, 0xFF59D6BF};
        int s1 = Color.parseColor("#1774DC");
        int s2 = Color.parseColor("#8534C0");

        int[] cs3 = {0xFF1774DC, 0xFF4656CF, 0xFF5D49C9, 0xFF763CC3, 0xFF8534C0};
        int[] cs4 = {0x00FE8C48, 0xFF4656CF, 0xFF5D49C9, 0xFF763CC3, 0xFF8534C0};
        int[] cs5 = buildGradientColors(254, 140, 72, 217, 0, 105);
        // With null positions, the ten stops are spread evenly from y = 0 down to the view height.
        gradient = new LinearGradient(0, 0, 0, getHeight(), cs5, null, Shader.TileMode.CLAMP);
        bounds.set(0, 0, getWidth(), getHeight());
        canvas.save();
        paint.setShader(gradient);
        canvas.drawRect(bounds, paint);
        canvas.restore();
    }
}
