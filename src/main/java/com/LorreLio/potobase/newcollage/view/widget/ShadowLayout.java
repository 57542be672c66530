/*
 * Draws a soft shadow behind each visible child of a LinearLayout. Before the children are drawn,
 * it paints a rectangle matching each child's bounds with a paint carrying a blurred shadow layer
 * (5dp blur, no offset). Normal child drawing then covers the rectangle, so the shadow shows
 * around the child's edges.
 */
package com.LorreLio.potobase.newcollage.view.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.LorreLio.potobase.utils.display.DensityUtils;

public class ShadowLayout extends LinearLayout {

    private Paint shadowPaint;


    public ShadowLayout(Context context) {
        super(context);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private Paint getPaint() {
        if (shadowPaint == null) {
            // The layer type is switched to software when the paint is first created, because
            // older Android versions render a shadow layer on non-text drawing only in software.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            shadowPaint.setShadowLayer(DensityUtils.dp2px(5.0f), 0, 0, 0x22000000);
        }
        return shadowPaint;
    }


    /**
     * Reused on every draw to avoid allocating a rectangle per child per frame.
     */
    private final RectF childBounds = new RectF();

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (isShown()) {
            for (int i = 0; i < getChildCount(); ++i) {
                View child = getChildAt(i);
                if (child.isShown()) {
                    childBounds.left = child.getLeft();
                    childBounds.top = child.getTop();
                    childBounds.right = child.getLeft() + child.getWidth();
                    childBounds.bottom = child.getTop() + child.getHeight();
                    canvas.drawRect(childBounds, getPaint());
                }
            }
        }
        // Called last so the children paint over their shadow rectangles.
        super.dispatchDraw(canvas);
    }

}
