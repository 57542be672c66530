/*
 * Holds one shared set of anti-aliased Paint objects, built once and handed out through
 * getInstance. The black stroke is 2 wide and the white stroke 1; the fill paints are black,
 * white, and two with no color set.
 */
package com.LorreLio.potobase.widget.hsvpicker;

import android.graphics.Color;
import android.graphics.Paint;

public class PaintHolder {
    public Paint blackStrokePaint;
    public Paint whiteStrokePaint;
    public Paint blackFillPaint;
    public Paint whiteFillPaint;

    /**
     * defaultFillPaint and plainFillPaint start with Paint's default color, and because every
     * caller gets the same objects, a color set by one caller remains for the next.
     */
    public Paint defaultFillPaint;

    public Paint plainFillPaint;

    public static PaintHolder instance;

    private PaintHolder() {
        blackStrokePaint = new Paint();
        blackStrokePaint.setColor(Color.BLACK);
        blackStrokePaint.setAntiAlias(true);
        blackStrokePaint.setStrokeWidth(2f);
        blackStrokePaint.setStyle(Paint.Style.STROKE);

        whiteStrokePaint = new Paint();
        whiteStrokePaint.setColor(Color.WHITE);
        whiteStrokePaint.setAntiAlias(true);
        whiteStrokePaint.setStrokeWidth(1f);
        whiteStrokePaint.setStyle(Paint.Style.STROKE);

        blackFillPaint = new Paint();
        blackFillPaint.setColor(Color.BLACK);
        blackFillPaint.setAntiAlias(true);
        blackFillPaint.setStyle(Paint.Style.FILL);

        whiteFillPaint = new Paint();
        whiteFillPaint.setColor(Color.WHITE);
        whiteFillPaint.setAntiAlias(true);
        whiteFillPaint.setStyle(Paint.Style.FILL);

        defaultFillPaint = new Paint();
        defaultFillPaint.setAntiAlias(true);
        defaultFillPaint.setStyle(Paint.Style.FILL);

        plainFillPaint = new Paint();
        plainFillPaint.setAntiAlias(true);
        plainFillPaint.setStyle(Paint.Style.FILL);
    }

    public static PaintHolder getInstance() {
        // Built on the first call and then returned unchanged on every later call.
        if (instance == null) {
            instance = new PaintHolder();
        }
        return instance;
    }
}
