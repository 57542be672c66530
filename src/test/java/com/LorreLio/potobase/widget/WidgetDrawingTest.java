/*
 * Renders small custom views into ARGB bitmaps through the shared draw helper and checks single
 * pixels. It checks the gradient's end colours, the reveal frame's circular clip, that the
 * progress drawable draws something, and CropImageView's crop region and out-of-bounds cases.
 */
package com.LorreLio.potobase.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.LorreLio.potobase.widget.cropview.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Draws the first-commit views in NATIVE graphics mode and reads their pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetDrawingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * EXACTLY specs and a layout at the origin force the view to be w×h whatever it asks for. The
     * bitmap starts transparent, so untouched pixels read 0.
     */
    static Bitmap draw(View view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void linearGradientGoesFromOrangeToMagenta() {
        Bitmap b = draw(new LinearGradientView(context, null), 20, 200);
        int top = b.getPixel(10, 0);
        int bottom = b.getPixel(10, 199);
        // Ranges rather than exact values allow for gradient interpolation: the top is near orange
        // and the bottom near magenta.
        assertTrue(Color.red(top) > 240 && Color.green(top) > 120 && Color.blue(top) < 90);
        assertTrue(Color.red(bottom) > 200 && Color.green(bottom) < 20 && Color.blue(bottom) > 90);
    }

    @Test
    public void clipRevealFrameDrawsItsChildOnlyInsideTheCircle() {
        ClipRevealFrame frame = new ClipRevealFrame(context);
        View child = new View(context);
        child.setBackgroundColor(Color.BLUE);
        frame.addView(child);
        frame.setRevealCenter(50, 50);
        frame.setClipOutLines(true);
        frame.setClipRadius(20);
        Bitmap b = draw(frame, 100, 100);
        // The centre is (50,50) with radius 20. (65,50) is 15 away, so inside and blue. (75,50) is
        // 25 away and the corner (5,5) is farther, so both stay 0.
        assertEquals(Color.BLUE, b.getPixel(50, 50));
        assertEquals(Color.BLUE, b.getPixel(65, 50));
        assertEquals(0, b.getPixel(75, 50));
        assertEquals(0, b.getPixel(5, 5));

        frame.setClipOutLines(false);
        // With clipping switched off, the corner is blue, so the circle applies only while
        // clip-out-lines is on.
        assertEquals(Color.BLUE, draw(frame, 100, 100).getPixel(5, 5));
    }

    @Test
    public void theLoadingFramesShowInAnImageView() {
        ImageView view = new ImageView(context);
        view.setImageDrawable(new PotoProgressDrawable());
        Bitmap b = draw(view, 48, 48);
        int shown = 0;
        for (int x = 0; x < 48; x++) {
            // Counts pixels on the middle row with any alpha. More than 4 means a loading frame
            // was actually drawn.
            shown += Color.alpha(b.getPixel(x, 24)) > 0 ? 1 : 0;
        }
        assertTrue("pixels shown: " + shown, shown > 4);
    }

    @Test
    public void cropImageViewReturnsTheAskedRegionAndNullOutside() {
        Bitmap source = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        new Canvas(source).drawColor(Color.RED);
        source.setPixel(60, 70, Color.GREEN);
        CropImageView view = new CropImageView(context, null);
        view.setImageBitmap(source);
        draw(view, 100, 100);

        // A 20×30 crop from (50,60): the green source pixel (60,70) lands at (10,10), and (0,0)
        // maps to the red source pixel (50,60).
        Bitmap cropped = view.getCroppedBitmap(50, 60, 20, 30);
        assertEquals(20, cropped.getWidth());
        assertEquals(30, cropped.getHeight());
        assertEquals(Color.GREEN, cropped.getPixel(10, 10));
        assertEquals(Color.RED, cropped.getPixel(0, 0));
        // x=90 with width 20 reaches 110, past the 100-pixel source, so the result is null. A
        // negative x is null too.
        assertNull(view.getCroppedBitmap(90, 0, 20, 20));
        assertNull(view.getCroppedBitmap(-1, 0, 20, 20));
    }
}
