/*
 * Shows a color swatch over a gray and white checkerboard, so translucent colors stay visible.
 * onSizeChanged stores the measured size and builds the bitmap through createLatticeBitmap, which
 * paints the checkerboard with drawLattice and then fills it with the color from
 * setBackgroundColor. onDraw sets that bitmap as the button's image, and onMeasure reuses the
 * stored size when the parent gives an AT_MOST limit.
 */
package com.LorreLio.potobase.widget.hsvpicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageButton;
import com.LorreLio.potobase.utils.display.DensityUtils;

@SuppressLint("AppCompatCustomView")
public class GWLatticeBackgroundImageView extends ImageButton {
    private Bitmap latticeBitmap;
    /**
     * Size stored by onSizeChanged and kept at least 1; before the first size change it stays 1.
     */
    private int latticeWidth = 1;
    private int latticeHeight = 1;
    private int backgroundColor = Color.TRANSPARENT;

    public GWLatticeBackgroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GWLatticeBackgroundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSize = 0;
        int widthSize = 0;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                // Under AT_MOST the view takes its last stored size rather than the parent's
                // limit, so a first pass reports 1 pixel.
                heightSize = latticeHeight;
                break;
            case MeasureSpec.EXACTLY:
                heightSize = MeasureSpec.getSize(heightMeasureSpec);
                break;
            case MeasureSpec.UNSPECIFIED:
                // with no mode bits set the spec itself is the size
                heightSize = heightMeasureSpec;
                break;
        }

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        switch (widthMode) {
            case MeasureSpec.AT_MOST:
                widthSize = latticeWidth;
                break;
            case MeasureSpec.EXACTLY:
                widthSize = MeasureSpec.getSize(widthMeasureSpec);
                break;
            case MeasureSpec.UNSPECIFIED:
                widthSize = widthMeasureSpec;
                break;
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public void setBackgroundColor(int color) {
        // super is not called, so the color is painted into the bitmap rather than set as the
        // view's background.
        backgroundColor = color;
        createLatticeBitmap();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        latticeWidth =  getMeasuredWidth();
        latticeHeight = getMeasuredHeight();
        // Bitmap.createBitmap throws for a zero or negative dimension, so both sides are clamped
        // to 1.
        if (latticeWidth <= 0) latticeWidth = 1;
        if (latticeHeight <= 0) latticeHeight = 1;
        setImageBitmap(createLatticeBitmap());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setImageBitmap(latticeBitmap);
    }

    public int getSettingColor(){
        return backgroundColor;
    }

    private Bitmap createLatticeBitmap() {


        latticeBitmap = Bitmap.createBitmap(latticeWidth, latticeHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(latticeBitmap);
        drawLattice(canvas, 5);

        Paint paint = new Paint();
        paint.setColor(backgroundColor);
        // The color covers the whole checkerboard, so only its alpha lets the cells show through;
        // TRANSPARENT leaves the checkerboard bare.
        canvas.drawRect(0, 0, latticeWidth, latticeHeight, paint);

        return latticeBitmap;
    }



    private void drawLattice(Canvas canvas, int size) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        int off = DensityUtils.dp2px(size);
        Paint grayPaint = new Paint();
        Paint whitePaint = new Paint();
        grayPaint.setColor(Color.LTGRAY);
        whitePaint.setColor(Color.WHITE);

        // Cells are 5 dp square; the extra row and column cover the partial strip at the edge,
        // e.g. width 100 with 15 px cells draws 7 columns up to 105, clipped by the canvas.
        for (int i = 0; i < width / off + 1; i++) {
            for (int j = 0; j < height / off + 1; j++) {
                Rect rect = new Rect(i * off, j * off, i * off + off, j * off + off);

                // Alternating on i + j gives the checkerboard, with the top-left cell gray.
                if ((i + j) % 2 == 0) {
                    canvas.drawRect(rect, grayPaint);
                } else {
                    canvas.drawRect(rect, whitePaint);
                }
            }
        }
    }
}
