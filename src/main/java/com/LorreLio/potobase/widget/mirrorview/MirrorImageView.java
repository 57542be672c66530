package com.LorreLio.potobase.widget.mirrorview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Shows the photo stretched over the view with one half replaced by the mirror image of the
 * other: LEFT keeps the left half, RIGHT the right, TOP the top, BOTTOM the bottom.
 */
@SuppressLint("AppCompatCustomView")
public class MirrorImageView extends ImageView {

    public enum MirrorType {
        INVALID,
        LEFT,
        RIGHT,
        TOP,
        BOTTOM
    }

    private MirrorType mirrorType = MirrorType.INVALID;

    public MirrorImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }

    public void setMirrorType(MirrorType mirrorType) {
        this.mirrorType = mirrorType;
        invalidate();
    }

    /**
     * The mirror on unit coordinates (0..1 on both axes): x becomes 1 - x for LEFT and RIGHT, y
     * becomes 1 - y for TOP and BOTTOM, identity otherwise.
     */
    public Matrix getMirrorMatrix() {
        Matrix matrix = new Matrix();
        if (mirrorType == MirrorType.LEFT || mirrorType == MirrorType.RIGHT) {
            matrix.setScale(-1, 1, 0.5f, 0);
        } else if (mirrorType == MirrorType.TOP || mirrorType == MirrorType.BOTTOM) {
            matrix.setScale(1, -1, 0, 0.5f);
        }
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() instanceof BitmapDrawable && mirrorType != null && mirrorType != MirrorType.INVALID) {
            drawMirror(canvas, ((BitmapDrawable) getDrawable()).getBitmap(), mirrorType, getMirrorMatrix(),
                    getWidth(), getHeight());
        }
    }

    /**
     * Draws source, stretched to width x height and mapped through the unit matrix, into the half
     * the type replaces.
     */
    public static void drawMirror(Canvas canvas, Bitmap source, MirrorType type, Matrix unitMatrix,
                                  int width, int height) {
        canvas.save();
        switch (type) {
            case LEFT:
                canvas.clipRect(width / 2f, 0, width, height);
                break;
            case RIGHT:
                canvas.clipRect(0, 0, width / 2f, height);
                break;
            case TOP:
                canvas.clipRect(0, height / 2f, width, height);
                break;
            default:
                canvas.clipRect(0, 0, width, height / 2f);
                break;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(1f / source.getWidth(), 1f / source.getHeight());
        matrix.postConcat(unitMatrix);
        matrix.postScale(width, height);
        canvas.drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        canvas.restore();
    }
}
