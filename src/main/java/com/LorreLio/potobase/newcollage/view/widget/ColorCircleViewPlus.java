/*
 * Draws a colour swatch as a circle centred in the padded content area. The circle is filled with
 * one solid colour or a diagonal two-colour linear gradient, and a ring is drawn on top while the
 * view is selected. setColor and setGradientColors store the colours and configure the shared fill
 * paint. onSizeChanged derives the content size and radius and rebuilds the gradient for that
 * size, and onDraw paints the fill and then the ring. An exact white colour is drawn only as a
 * thin grey outline instead of a fill.
 */
package com.LorreLio.potobase.newcollage.view.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.ResourceUtil;
import com.LorreLio.potobase.utils.display.DensityUtils;

public class ColorCircleViewPlus extends View {
    private LinearGradient gradient;
    private Paint paint;
    private Paint tempPaint;
    private float radius;
    private float viewWidth, viewHeight;
    private Paint boardPaint;
    /**
     * True only when the last solid colour set was exactly Color.WHITE; drawFill then draws just
     * an outline.
     */
    private boolean isWhite = false;
    /**
     * Equal start and end colours mean a solid fill, and updateGradient uses this to either clear
     * or build the gradient.
     */
    private int startColor, endColor;
    private Paint edgePaint;

    public ColorCircleViewPlus(Context context) {
        super(context);
    }

    public ColorCircleViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorCircleViewPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public ColorCircleViewPlus(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private Paint getPaint() {
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
        }

        return paint;
    }

    private Paint getBoardPaint() {
        if (boardPaint == null) {
            boardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            boardPaint.setStyle(Paint.Style.STROKE);
            boardPaint.setStrokeWidth(DensityUtils.dp2px(3.0f));
            boardPaint.setColor(ResourceUtil.getResources2().getColor(R.color.maincollage_text_selected));
        }
        return boardPaint;
    }

    private Paint getTempPaint() {
        if (tempPaint == null) {
            tempPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            tempPaint.setStyle(Paint.Style.FILL);
            tempPaint.setColor(ResourceUtil.getColor2(R.color.poto_text_selected_blue));
        }
        return tempPaint;
    }

    private Paint getEdgePaint() {
        if (edgePaint == null) {
            edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            edgePaint.setStyle(Paint.Style.STROKE);
            edgePaint.setStrokeWidth(1.0f);
            edgePaint.setColor(0xffaeaeae);
        }

        return edgePaint;
    }



    /**
     * Giving both ends the same value makes updateGradient produce no gradient. The shader is
     * removed so a gradient left from an earlier call cannot override the solid colour.
     */
    public void setColor(int color) {
        startColor = color;
        endColor = color;
        if (color == Color.WHITE) {
            isWhite = true;
        } else {
            isWhite = false;
        }
        getPaint().setColor(color);
        getPaint().setShader(null);
        invalidate();
    }

    public void setGradientColors(int startColor, int endColor) {
        // Equal colours fall back to setColor, which also handles the white case and invalidates,
        // hence the early return.
        if (startColor == endColor) {
            setColor(startColor);
            return;
        } else {
            isWhite = false;
            this.startColor = startColor;
            this.endColor = endColor;
            // Built with the current content size. If called before layout, both endpoints sit at
            // 0,0, and onSizeChanged rebuilds the gradient once the real size is known.
            updateGradient();
            getPaint().setShader(gradient);
        }
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);


        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The radius fits the smaller side, e.g. 100x80 content gives a radius of 40.
        radius = (Math.min(viewWidth, viewHeight)) / 2;
        getPaint().setStrokeWidth(radius * 15 / 40);
        getTempPaint().setStrokeWidth(radius * 15 / 40);

        updateGradient();
        // gradient is null for solid colours, in which case the paint keeps its plain colour.
        if (gradient != null) {
            getPaint().setShader(gradient);
            invalidate();
        }
    }

    // diagonal gradient running between the points where the 45° line meets the circle's bounding box
    private void updateGradient() {
        if (startColor == endColor) {
            gradient = null;
        } else {
            // For example, 80x80 content gives halves of 40 and factors of about 0.293 and 1.707,
            // so the gradient runs from about (11.7, 11.7) to (68.3, 68.3), with colours clamped
            // beyond those points.
            float halfX = viewWidth / 2;
            float halfY = viewHeight / 2;
            float factor = (float) (1 - 1 / Math.sqrt(2));
            float factor1 = (float) (1 + 1 / Math.sqrt(2));
            gradient = new LinearGradient(halfX * factor, halfY * factor, halfX * factor1, halfY * factor1, startColor, endColor, Shader.TileMode.CLAMP);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int saveCount = canvas.save();
        // Clipping and translating by the padding lets the draw helpers work in content
        // coordinates from 0,0 to viewWidth,viewHeight; restoreToCount undoes both changes.
        canvas.clipRect(getPaddingLeft() , getPaddingTop(), getRight() - getLeft() - getPaddingRight(), getBottom() - getTop() - getPaddingBottom());
        canvas.translate(getPaddingLeft(), getPaddingTop());
        drawFill(canvas);
        drawBoard(canvas);
        canvas.restoreToCount(saveCount);
    }

    private void drawFill(Canvas canvas) {
        if (canvas != null) {
            //draw main circle

            if (this.isWhite) {
                // For white, only a 1px grey outline is drawn, inset by one pixel so the stroke
                // stays within the content area.
                canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius-1, getEdgePaint());
            }else {
                getPaint().setStyle(Paint.Style.FILL);
                canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius-1, getPaint());
            }
        }
    }


    private void drawBoard(Canvas canvas) {
        if (canvas != null) {
            if (isSelected()) {
                // Inset by 1.5dp, half of the 3dp stroke, so the ring's outer edge lands on the
                // circle's edge rather than past it.
                canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius - DensityUtils.dp2px(1.5f), getBoardPaint());
            }
        }
    }


}
