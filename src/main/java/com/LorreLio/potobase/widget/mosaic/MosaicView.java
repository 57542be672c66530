/*
 * Keeps a fitted photo, a list of finished strokes and a redo list. Every change to the lists
 * renders the whole result again from the photo, turning each stroke's view-coordinate points into
 * photo pixels through canvasRect's offset and the photo-per-view scale. While a finger is down,
 * the stroke in progress is drawn on top in view coordinates with mosaicPaint, whose shader places
 * the current effect over the photo. Finishing a stroke clears the redo list. Undo and redo move
 * the last stroke between the two lists. Each render tells the status listener whether either list
 * has entries.
 */
package com.LorreLio.potobase.widget.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.LorreLio.potobase.utils.BitmapProcessor;
import com.LorreLio.potobase.utils.ImageBlur;
import com.LorreLio.potobase.utils.display.DensityUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The brush: the finger paints the photo with grid blocks, with blur, or back to the photo
 * (eraser). Strokes are kept in view coordinates with their settings and can be undone and
 * redone; the photo is shown centred and fitted.
 */
public class MosaicView extends View {

    public enum Effect {
        GRID,
        BLUR,
        ERASER
    }

    /**
     * One stroke: its points in view coordinates, its width and the effect with its setting.
     */
    public static class MosaicPath implements Serializable {
        final Effect effect;
        final float width;
        final int gridWidth;
        final int blurRadius;
        final ArrayList<float[]> points = new ArrayList<>();

        MosaicPath(Effect effect, float width, int gridWidth, int blurRadius) {
            this.effect = effect;
            this.width = width;
            this.gridWidth = gridWidth;
            this.blurRadius = blurRadius;
        }

        /**
         * Maps each point with (p − offset) × scale; for example, with a left of 40 and a scale of
         * 2, x = 90 becomes 100. The first point also gets a 0.1 px segment, so a stroke with a
         * single point still draws a round dot.
         */
        Path toPath(float left, float top, float scale) {
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                float x = (points.get(i)[0] - left) * scale;
                float y = (points.get(i)[1] - top) * scale;
                if (i == 0) {
                    path.moveTo(x, y);
                    path.lineTo(x + 0.1f, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            return path;
        }
    }

    private Bitmap baseBitmap;
    private Bitmap resultBitmap;
    private final RectF canvasRect = new RectF();
    private final List<MosaicPath> paths = new ArrayList<>();
    private final List<MosaicPath> redoPaths = new ArrayList<>();
    private MosaicPath currentPath;
    private Effect effect = Effect.GRID;
    private int pathWidth = DensityUtils.dpToPx(24);
    private int gridWidth = DensityUtils.dpToPx(12);
    private int blurRadius = DensityUtils.dpToPx(12);
    private final Paint pathPaint = strokePaint();
    private final Paint mosaicPaint = strokePaint();
    private MosaicStatusListener statusListener;

    public MosaicView(Context context) {
        super(context);
    }

    private static Paint strokePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        return paint;
    }

    public void setOnRedoAndUndoStatusChangeListener(MosaicStatusListener listener) {
        statusListener = listener;
    }

    /**
     * All strokes are dropped because their view coordinates were placed against the previous
     * photo.
     */
    public void setBaseBitmap(Bitmap bitmap) {
        baseBitmap = bitmap;
        fitCanvas(getWidth(), getHeight());
        paths.clear();
        redoPaths.clear();
        rerender();
    }

    /**
     * Stroke width in view pixels, for the next strokes.
     */
    public void setPathWidth(int width) {
        pathWidth = width;
    }

    /**
     * Block size in view pixels, for the next grid strokes.
     */
    public void setGridWidth(int width) {
        gridWidth = width;
    }

    /**
     * Blur radius in view pixels, for the next blur strokes.
     */
    public void setBlurRadius(int radius) {
        blurRadius = radius;
    }

    public void setEffect(Effect effect) {
        this.effect = effect;
    }

    public void undo() {
        if (!paths.isEmpty()) {
            // The newest stroke moves to the end of the redo list, so redo restores strokes in the
            // reverse order they were undone.
            redoPaths.add(paths.remove(paths.size() - 1));
            rerender();
        }
    }

    public void redo() {
        if (!redoPaths.isEmpty()) {
            paths.add(redoPaths.remove(redoPaths.size() - 1));
            rerender();
        }
    }

    /**
     * The photo with every stroke, at the photo's size.
     */
    public Bitmap getBitmap() {
        return resultBitmap;
    }

    /**
     * The stroke paint at the current width.
     */
    public Paint getDefaultPathPaint() {
        pathPaint.setStrokeWidth(pathWidth);
        return pathPaint;
    }

    /**
     * The paint that shows the current effect under a stroke being drawn.
     */
    public Paint getDefaultMosaicPaint() {
        return mosaicPaint;
    }

    /**
     * Where the photo is drawn, in view pixels.
     */
    public Rect getCanvasRect() {
        Rect rect = new Rect();
        canvasRect.round(rect);
        return rect;
    }

    public List<MosaicPath> getMosaicPaths() {
        return new ArrayList<>(paths);
    }

    public void release() {
        // The check leaves the caller's base bitmap unrecycled.
        if (resultBitmap != null && resultBitmap != baseBitmap) {
            resultBitmap.recycle();
        }
        resultBitmap = null;
        baseBitmap = null;
    }

    /**
     * base with the strokes painted on: stroke points are moved by -left, -top and scaled to the
     * bitmap. Grid and blur take the unchanged photo, so strokes of one effect do not stack.
     */
    public static Bitmap render(Bitmap base, List<MosaicPath> paths, float left, float top, float scale) {
        // A mutable ARGB_8888 copy, so strokes can be drawn into it while base stays as it was.
        Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // Strokes with the same effect, grid and blur settings share one layer within a single
        // render.
        Map<String, Bitmap> layers = new HashMap<>();
        for (MosaicPath path : paths) {
            Bitmap layer = layer(base, path.effect, path.gridWidth, path.blurRadius, scale, layers);
            Bitmap stroke = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas strokeCanvas = new Canvas(stroke);
            Paint paint = strokePaint();
            // The stroke width is converted from view pixels to photo pixels.
            paint.setStrokeWidth(path.width * scale);
            strokeCanvas.drawPath(path.toPath(left, top, scale), paint);
            Paint layerPaint = new Paint();
            layerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // SRC_IN keeps the layer only where the stroke is opaque, which cuts the effect to the
            // stroke's shape. An eraser's layer is the photo itself, so it paints the photo back
            // over earlier strokes.
            strokeCanvas.drawBitmap(layer, 0, 0, layerPaint);
            canvas.drawBitmap(stroke, 0, 0, null);
            stroke.recycle();
        }
        return result;
    }

    private static Bitmap layer(Bitmap base, Effect effect, int grid, int blur, float scale,
                                Map<String, Bitmap> cache) {
        String key = effect + ":" + grid + ":" + blur;
        Bitmap layer = cache.get(key);
        if (layer == null) {
            if (effect == Effect.GRID) {
                // Block size in photo pixels, never below 1: a grid of 12 view px at scale 2.5
                // gives 30 px blocks.
                layer = BitmapProcessor.getInstance().pixelate(base, Math.max(1, Math.round(grid * scale)));
            } else if (effect == Effect.BLUR) {
                layer = ImageBlur.stackBlur(base, Math.round(blur * scale));
            } else {
                layer = base;
            }
            cache.put(key, layer);
        }
        return layer;
    }

    private float scale() {
        // Photo pixels per view pixel: a photo 2000 px wide shown 800 px wide gives 2.5. Before
        // canvasRect has a width, the value is 1 instead of a division by zero.
        return canvasRect.width() > 0 ? baseBitmap.getWidth() / canvasRect.width() : 1f;
    }

    private void rerender() {
        if (baseBitmap != null) {
            resultBitmap = render(baseBitmap, paths, canvasRect.left, canvasRect.top, scale());
        }
        invalidate();
        if (statusListener != null) {
            statusListener.onStatusChanged(!paths.isEmpty(), !redoPaths.isEmpty());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitCanvas(w, h);
    }

    private void fitCanvas(int w, int h) {
        if (baseBitmap != null) {
            // A centred fit: a view of 1080 × 1200 and a photo of 2000 × 1500 give min(0.54, 0.8)
            // = 0.54, so the photo is 1080 × 810 with a top of 195.
            float scale = Math.min((float) w / baseBitmap.getWidth(), (float) h / baseBitmap.getHeight());
            float bw = baseBitmap.getWidth() * scale;
            float bh = baseBitmap.getHeight() * scale;
            canvasRect.set((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (resultBitmap != null) {
            canvas.drawBitmap(resultBitmap, null, canvasRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        if (currentPath != null) {
            canvas.drawPath(currentPath.toPath(0, 0, 1), mosaicPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (baseBitmap == null) {
            // Without a photo the touch is declined, so it goes to the views behind.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The settings are copied at the down, so setter calls made during the stroke do
                // not change it.
                currentPath = new MosaicPath(effect, pathWidth, gridWidth, blurRadius);
                prepareMosaicPaint();
                break;
            case MotionEvent.ACTION_MOVE:
                // The move falls through to the code after the switch, which appends the point.
                break;
            case MotionEvent.ACTION_UP:
                if (currentPath != null) {
                    currentPath.points.add(new float[]{event.getX(), event.getY()});
                    paths.add(currentPath);
                    redoPaths.clear();
                    currentPath = null;
                    rerender();
                }
                return true;
            default:
                // Any other action, such as a cancel or a second finger, discards the stroke in
                // progress without recording it.
                currentPath = null;
                invalidate();
                return true;
        }
        if (currentPath != null) {
            currentPath.points.add(new float[]{event.getX(), event.getY()});
            invalidate();
        }
        return true;
    }

    /**
     * The current effect as a shader laid over the photo's place, so a stroke in progress shows
     * its result.
     */
    private void prepareMosaicPaint() {
        // A fresh cache builds the layer at each down from the current settings. The matrix maps
        // photo pixels into the view: with a scale of 2.5 and a top of 195, pixel (500, 500) lands
        // at (200, 395).
        Bitmap layer = layer(baseBitmap, effect, gridWidth, blurRadius, scale(), new HashMap<String, Bitmap>());
        BitmapShader shader = new BitmapShader(layer, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setScale(1 / scale(), 1 / scale());
        matrix.postTranslate(canvasRect.left, canvasRect.top);
        shader.setLocalMatrix(matrix);
        mosaicPaint.setShader(shader);
        mosaicPaint.setStrokeWidth(pathWidth);
    }

    public interface MosaicStatusListener {
        void onStatusChanged(boolean hasUndoPaths, boolean hasRedoPaths);
    }
}
