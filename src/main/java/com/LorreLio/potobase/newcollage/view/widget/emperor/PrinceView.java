package com.LorreLio.potobase.newcollage.view.widget.emperor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.entity.prince.PrinceEntity;

/**
 * One photo cell of an EmperorLayout. Its photo starts centre-cropped to the cell; one finger
 * moves it and two fingers zoom it, up to four times the cropped size, and it always covers the
 * whole cell. The parent clips it to the cell.
 */
public class PrinceView extends View {

    private static final float MAX_ZOOM = 4f;
    /** Photos are decoded with their longer side at most this. */
    private static final int MAX_SIDE = 2048;

    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private ImageEntity image;
    private Bitmap photo;
    private float lastX, lastY;

    public PrinceView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /**
     * Shows the photo, centre-cropped; a file that does not decode empties the cell.
     */
    public void setImage(ImageEntity entity) {
        String path = entity.getUrl();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        photo = BitmapFactory.decodeFile(path, options);
        image = photo == null ? null : entity;
        fit();
        invalidate();
    }

    /** The cell and its photo in fractions of the parent's size, for the saver. */
    public PrinceEntity getEntity() {
        View parent = (View) getParent();
        float width = parent.getWidth(), height = parent.getHeight();
        float[] cell = {getLeft() / width, getTop() / height, getRight() / width, getBottom() / height};
        float[] drawn = null;
        if (photo != null) {
            RectF r = photoRect();
            drawn = new float[]{(getLeft() + r.left) / width, (getTop() + r.top) / height,
                    (getLeft() + r.right) / width, (getTop() + r.bottom) / height};
        }
        return new PrinceEntity(cell, image, drawn);
    }

    /** A new cell centre-crops its photo; a resized one (a dragged border) keeps it covered. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldw == 0 || oldh == 0) {
            fit();
        } else {
            keepInCell();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (photo == null) {
            drawEmpty(canvas);
        } else {
            canvas.drawBitmap(photo, matrix, paint);
        }
    }

    /** Draws a cell that has no photo yet; nothing here. */
    protected void drawEmpty(Canvas canvas) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (photo == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        // The focus is the pointers' mean, leaving out one that is going up.
        int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0, y = 0;
        int n = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                x += event.getX(i);
                y += event.getY(i);
                n++;
            }
        }
        x /= n;
        y /= n;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            matrix.postTranslate(x - lastX, y - lastY);
            keepInCell();
            invalidate();
        }
        lastX = x;
        lastY = y;
        return true;
    }

    private void fit() {
        int w = getWidth(), h = getHeight();
        if (photo == null || w == 0 || h == 0) {
            return;
        }
        float cover = Math.max((float) w / photo.getWidth(), (float) h / photo.getHeight());
        matrix.setScale(cover, cover);
        matrix.postTranslate((w - photo.getWidth() * cover) / 2, (h - photo.getHeight() * cover) / 2);
    }

    /** Brings the zoom back between covering the cell and MAX_ZOOM times that, then closes gaps. */
    private void keepInCell() {
        int w = getWidth(), h = getHeight();
        if (photo == null || w == 0 || h == 0) {
            return;
        }
        float cover = Math.max((float) w / photo.getWidth(), (float) h / photo.getHeight());
        float scale = photoRect().width() / photo.getWidth();
        float fix = Math.max(cover, Math.min(scale, MAX_ZOOM * cover)) / scale;
        matrix.postScale(fix, fix, w / 2f, h / 2f);
        RectF r = photoRect();
        matrix.postTranslate(r.left > 0 ? -r.left : Math.max(0, w - r.right),
                r.top > 0 ? -r.top : Math.max(0, h - r.bottom));
    }

    private RectF photoRect() {
        RectF r = new RectF(0, 0, photo.getWidth(), photo.getHeight());
        matrix.mapRect(r);
        return r;
    }
}
