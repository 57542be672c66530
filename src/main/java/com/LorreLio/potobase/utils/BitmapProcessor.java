package com.LorreLio.potobase.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import com.LorreLio.potobase.widget.mirrorview.MirrorImageView;

/**
 * The editor's pixel work on whole bitmaps; each call returns a new bitmap and leaves its input
 * as it was. Positions and sizes are fractions of the bitmap, so the same values work on the
 * screen copy and on the full-size photo.
 */
public class BitmapProcessor {

    private static final BitmapProcessor instance = new BitmapProcessor();

    public static BitmapProcessor getInstance() {
        return instance;
    }

    /**
     * Turns by values[0] degrees, then scales by values[1] and values[2] (-1 flips that axis).
     */
    public Bitmap process(Bitmap source, float[] values) {
        if (source == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(values[0]);
        matrix.postScale(values[1], values[2]);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Replaces the half opposite the kept side with the kept half seen through the mirror matrix,
     * which works on unit coordinates (0..1 on both axes). INVALID or null copies the bitmap.
     */
    public Bitmap process(Bitmap source, MirrorImageView.MirrorType type, Matrix unitMatrix) {
        if (source == null) {
            return null;
        }
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        if (type == null || type == MirrorImageView.MirrorType.INVALID) {
            return result;
        }
        Canvas canvas = new Canvas(result);
        MirrorImageView.drawMirror(canvas, source, type, unitMatrix, result.getWidth(), result.getHeight());
        return result;
    }

    /**
     * Brightness, contrast, saturation and temperature, each 0..100 with 50 leaving the photo as
     * it is. Saturation 0 gives grey; brightness moves every channel by up to 100 of 255, contrast
     * scales around mid grey by 0.5..1.5, temperature shifts red against blue by up to 20%.
     */
    public Bitmap adjust(Bitmap source, int brightness, int contrast, int saturation, int temperature) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation / 50f);
        float k = 1f + (contrast - 50) / 100f;
        matrix.postConcat(new ColorMatrix(new float[]{
                k, 0, 0, 0, 128 * (1 - k),
                0, k, 0, 0, 128 * (1 - k),
                0, 0, k, 0, 128 * (1 - k),
                0, 0, 0, 1, 0}));
        float offset = (brightness - 50) * 2f;
        float warm = (temperature - 50) / 250f;
        matrix.postConcat(new ColorMatrix(new float[]{
                1 + warm, 0, 0, 0, offset,
                0, 1, 0, 0, offset,
                0, 0, 1 - warm, 0, offset,
                0, 0, 0, 1, 0}));
        return applyColorMatrix(source, matrix);
    }

    public Bitmap applyColorMatrix(Bitmap source, ColorMatrix matrix) {
        if (source == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    /**
     * The part inside ratio, whose edges are fractions of the width and height; null when it
     * holds no whole pixel.
     */
    public Bitmap crop(Bitmap source, RectF ratio) {
        int left = Math.round(ratio.left * source.getWidth());
        int top = Math.round(ratio.top * source.getHeight());
        int right = Math.min(source.getWidth(), Math.round(ratio.right * source.getWidth()));
        int bottom = Math.min(source.getHeight(), Math.round(ratio.bottom * source.getHeight()));
        if (right - left < 1 || bottom - top < 1) {
            return null;
        }
        return Bitmap.createBitmap(source, left, top, right - left, bottom - top);
    }

    /**
     * Each grid x grid block, counted from the top left, filled with its average colour.
     */
    public Bitmap pixelate(Bitmap source, int grid) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        grid = Math.max(1, grid);
        for (int by = 0; by < h; by += grid) {
            for (int bx = 0; bx < w; bx += grid) {
                int ex = Math.min(w, bx + grid);
                int ey = Math.min(h, by + grid);
                long a = 0, r = 0, g = 0, b = 0;
                for (int y = by; y < ey; y++) {
                    for (int x = bx; x < ex; x++) {
                        int c = pixels[y * w + x];
                        a += c >>> 24;
                        r += (c >> 16) & 0xFF;
                        g += (c >> 8) & 0xFF;
                        b += c & 0xFF;
                    }
                }
                int n = (ex - bx) * (ey - by);
                int average = Color.argb((int) (a / n), (int) (r / n), (int) (g / n), (int) (b / n));
                for (int y = by; y < ey; y++) {
                    for (int x = bx; x < ex; x++) {
                        pixels[y * w + x] = average;
                    }
                }
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * The sharp bitmap inside the focus and the blurred one outside, blended across the feather.
     * Round: a circle at (cx, cy) with radius a fraction of the shorter side. Linear: a horizontal
     * band at cy whose half height is radius, a fraction of the height. feather is the share of
     * the radius that fades.
     */
    public Bitmap focus(Bitmap sharp, Bitmap blurred, boolean round, float cx, float cy, float radius,
                        float feather) {
        int w = sharp.getWidth();
        int h = sharp.getHeight();
        float inner = Math.max(0f, Math.min(1f, 1f - feather));
        Shader mask;
        if (round) {
            float r = Math.max(1f, radius * Math.min(w, h));
            mask = new RadialGradient(cx * w, cy * h, r, new int[]{Color.BLACK, Color.BLACK, Color.TRANSPARENT},
                    new float[]{0f, inner, 1f}, Shader.TileMode.CLAMP);
        } else {
            float r = Math.max(1f, radius * h);
            mask = new LinearGradient(0, cy * h - r, 0, cy * h + r,
                    new int[]{Color.TRANSPARENT, Color.BLACK, Color.BLACK, Color.TRANSPARENT},
                    new float[]{0f, (1 - inner) / 2, (1 + inner) / 2, 1f}, Shader.TileMode.CLAMP);
        }
        Bitmap inside = sharp.copy(Bitmap.Config.ARGB_8888, true);
        // A copy of an opaque photo (a JPEG) stays opaque: masked out, it would hide the blur.
        inside.setHasAlpha(true);
        Paint paint = new Paint();
        paint.setShader(mask);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        new Canvas(inside).drawRect(0, 0, w, h, paint);
        Bitmap result = Bitmap.createScaledBitmap(blurred, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(inside, 0, 0, null);
        return result;
    }
}
