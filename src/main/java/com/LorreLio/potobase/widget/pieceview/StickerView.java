/*
 * Draws an image sticker on a stage-sized view through a matrix built from its fractional
 * position, rotation and scale, and lets the user move, turn, scale or remove it by touch.
 * bindEntity, setImageDrawable and size changes all rebuild that matrix, and toEntity writes the
 * state back out. Focus runs through the sticker's own FocusManager, which is registered on attach
 * and unregistered on detach. A touch on the image, or a pending activation, dispatches the focus;
 * the bus then calls applyFocus on every attached sticker, and only the focused one draws its
 * frame and answers handle touches.
 */
package com.LorreLio.potobase.widget.pieceview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.LorreLio.potobase.entity.StickerEntity;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.utils.display.DensityUtils;

/**
 * An image sticker. The view spans the stage and draws its image with the longer side a third of
 * the stage width times its scale, turned, with its centre offset from the stage centre by a
 * fraction of the stage width. Touches outside the image pass through. Focused, it shows a frame,
 * a remove handle at the top left and a turn-and-scale handle at the bottom right.
 */
@SuppressLint("AppCompatCustomView")
public class StickerView extends ImageView implements FocusablePiece {

    /**
     * At scale 1 the image's longer side is a third of the view width.
     */
    private static final float BASE_SIZE = 1f / 3;
    /**
     * A touch mode is chosen on ACTION_DOWN and kept until the gesture ends.
     */
    private static final int NONE = 0, MOVE = 1, SCALE = 2, REMOVE = 3;

    private FocusManager focusManager;
    private boolean needAct = true;
    private boolean pendingFocus;
    private boolean registered;
    private boolean focused;
    private String path;
    private String pathPackageName;
    private float positionX;
    private float positionY;
    private float rotate;
    private float scale = 1f;
    private final Matrix stickerMatrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius = DensityUtils.dpToPx(12);
    private int mode = NONE;
    /**
     * Holds the previous event's coordinates, against which each move's deltas are measured.
     */
    private float lastX;
    private float lastY;

    public StickerView(Context context) {
        super(context);
        focusManager = new FocusManager(this);
        setScaleType(ScaleType.MATRIX);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStrokeWidth(DensityUtils.dpToPx(1.5f));
    }

    /**
     * Whether the sticker fades in when it is added.
     */
    public void setNeedAct(boolean needAct) {
        this.needAct = needAct;
    }

    /**
     * The sticker takes the focus once it is attached.
     */
    public void markActive() {
        pendingFocus = true;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPathPackageName(String pathPackageName) {
        this.pathPackageName = pathPackageName;
    }

    public void bindEntity(StickerEntity entity) {
        positionX = entity.getPositionX();
        positionY = entity.getPositionY();
        rotate = entity.getRotate();
        scale = entity.getScale();
        updateMatrix();
    }

    public StickerEntity toEntity() {
        return new StickerEntity(getId(), path, pathPackageName, rotate, scale, positionX, positionY);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        // focusManager is null only while the superclass constructor runs, before fields such as
        // stickerMatrix are set, so any call arriving then returns early.
        if (focusManager == null || drawable == null || getWidth() == 0) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        // Example: a view 900 px wide and a 300x200 image at scale 1 give s = 900/3/300 = 1.
        // Math.max(1, …) keeps the divisor positive when the drawable reports no intrinsic size.
        float s = getWidth() * BASE_SIZE / Math.max(1, Math.max(dw, dh)) * scale;
        stickerMatrix.setScale(s, s);
        // The steps run in this order: scale, centre the image on the origin, rotate about that
        // centre, then move it to the stage centre plus the offset. positionY is also multiplied
        // by the width, so a 900x1200 view with positionX 0.1 puts the centre at x = 540.
        stickerMatrix.postTranslate(-dw * s / 2, -dh * s / 2);
        stickerMatrix.postRotate(rotate);
        stickerMatrix.postTranslate(getWidth() / 2f + positionX * getWidth(), getHeight() / 2f + positionY * getWidth());
        setImageMatrix(stickerMatrix);
        invalidate();
    }

    /**
     * The image's corners on screen: left-top, right-top, right-bottom, left-bottom.
     */
    private float[] corners() {
        Drawable d = getDrawable();
        // This corner order is shared with onDraw and onTouchEvent: c[0],c[1] is the remove handle
        // and c[4],c[5] the scale handle.
        float[] points = {0, 0, d.getIntrinsicWidth(), 0, d.getIntrinsicWidth(), d.getIntrinsicHeight(),
                0, d.getIntrinsicHeight()};
        stickerMatrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (focused && getDrawable() != null) {
            float[] c = corners();
            for (int i = 0; i < 4; i++) {
                // j wraps to 0, so the fourth line closes left-bottom back to left-top.
                int j = (i + 1) % 4;
                canvas.drawLine(c[2 * i], c[2 * i + 1], c[2 * j], c[2 * j + 1], framePaint);
            }
            canvas.drawCircle(c[0], c[1], handleRadius, framePaint);
            canvas.drawCircle(c[4], c[5], handleRadius, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // A handle's hit area is twice its drawn radius. The scale handle is tested first,
                // so it wins where the two handles overlap on a small sticker.
                if (focused && Math.hypot(x - c[4], y - c[5]) < handleRadius * 2) {
                    mode = SCALE;
                } else if (focused && Math.hypot(x - c[0], y - c[1]) < handleRadius * 2) {
                    mode = REMOVE;
                } else if (contains(x, y)) {
                    mode = MOVE;
                    if (!focused) {
                        focusManager.dispatchFocus();
                    }
                } else {
                    // Declining ACTION_DOWN gives the rest of the gesture to the views below, so
                    // touches outside the image pass through.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // This is the same centre formula as in updateMatrix.
                float cx = getWidth() / 2f + positionX * getWidth();
                float cy = getHeight() / 2f + positionY * getWidth();
                if (mode == MOVE) {
                    // Dividing by the width keeps the position a fraction in the same units
                    // updateMatrix uses for both axes.
                    positionX += (x - lastX) / getWidth();
                    positionY += (y - lastY) / getWidth();
                } else if (mode == SCALE) {
                    // Scale follows the ratio of the finger's distances from the centre: moving
                    // from 100 px to 150 px at scale 1 gives 1.5, clamped to 0.2..5. The before >
                    // 0 check avoids dividing by zero.
                    double before = Math.hypot(lastX - cx, lastY - cy);
                    if (before > 0) {
                        scale = (float) Math.max(0.2, Math.min(5, scale * Math.hypot(x - cx, y - cy) / before));
                    }
                    // The turn adds the change in the finger's angle around the centre, converted
                    // to degrees.
                    rotate += (float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx));
                }
                updateMatrix();
                break;
            case MotionEvent.ACTION_UP:
                // Focus is cleared first, then removeView detaches the sticker, which unregisters
                // its manager in onDetachedFromWindow.
                if (mode == REMOVE && getParent() instanceof ViewGroup) {
                    FocusManager.clearFocusedPiece();
                    ((ViewGroup) getParent()).removeView(this);
                }
                mode = NONE;
                break;
            default:
                mode = NONE;
                break;
        }
        // This runs for every handled event, ACTION_DOWN included, so the first move measures from
        // the down point.
        lastX = x;
        lastY = y;
        return true;
    }

    private boolean contains(float x, float y) {
        // Mapping the touch back through the inverse matrix gives an exact hit test on a rotated,
        // scaled image.
        Matrix inverse = new Matrix();
        stickerMatrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= getDrawable().getIntrinsicWidth()
                && point[1] <= getDrawable().getIntrinsicHeight();
    }

    @Override
    public void applyFocus() {
        // Every registered sticker gets each FocusChange and compares itself with the shared
        // field, so the previously focused one drops its frame.
        focused = FocusManager.focusedPiece == this;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag keeps register and unregister paired across repeated attach and detach.
        if (!registered) {
            EventBus.getPrimaryBus().register(focusManager);
            registered = true;
        }
        // Focus is dispatched after registration, so this sticker's own manager also receives the
        // FocusChange.
        if (pendingFocus) {
            pendingFocus = false;
            focusManager.dispatchFocus();
        }
        if (needAct) {
            // While needAct is true, each attach fades the sticker in over 200 ms.
            setAlpha(0f);
            animate().alpha(1f).setDuration(200).start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (registered) {
            EventBus.getPrimaryBus().unregister(focusManager);
            registered = false;
        }
        super.onDetachedFromWindow();
    }
}
