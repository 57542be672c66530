/*
 * Robolectric drawing tests for two wave views: a SimpleWaveView redrawn at a smaller size, a
 * PathWaveView drawn once, and a PathWaveView whose animation must stop once it leaves its window.
 * draw() lays a view out as a square and renders it into a new ARGB bitmap, and each test tells
 * filled areas from empty ones by pixel alpha. CountedWave counts animation frames by overriding
 * setUpdateFrame.
 */
package com.LorreLio.cthulhu.chargescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.LorreLio.cthulhu.chargescreen.wave.SimpleWaveView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WaveViewsTest {

    /**
     * Layout alone sets the bounds here, without a measure pass. Each call draws into a freshly
     * allocated transparent bitmap, so alpha 0 means nothing was drawn at that pixel.
     */
    private static Bitmap draw(View view, int size) {
        view.layout(0, 0, size, size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void aResizedSimpleWaveStillFillsItsTile() {
        SimpleWaveView wave = new SimpleWaveView(RuntimeEnvironment.getApplication());
        wave.setWaveCount(1f);
        // The first draw at 100 px sizes the view once. The second draw at 50 px checks that it
        // follows the new size instead of keeping the old one.
        draw(wave, 100);
        Bitmap bitmap = draw(wave, 50);
        // Bottom left: under the wave. Top right: above its trough.
        assertNotEquals(0, Color.alpha(bitmap.getPixel(5, 48)));
        assertEquals(0, Color.alpha(bitmap.getPixel(37, 2)));
    }

    @Test
    public void thePathWaveDrawsWithBalancedSaves() {
        PathWaveView wave = new PathWaveView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        Bitmap bitmap = draw(wave, 100);
        // Bottom row filled and middle row empty: at its default settings, this wave stays below
        // half height.
        assertNotEquals(0, Color.alpha(bitmap.getPixel(50, 99)));
        assertEquals(0, Color.alpha(bitmap.getPixel(50, 50)));
    }

    /** Counts the frames its wave animator drives. */
    public static class CountedWave extends PathWaveView {
        /**
         * Frames seen since the view was created or since the test last zeroed this counter.
         */
        int frames;

        public CountedWave() {
            super(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        }

        @Override
        public void setUpdateFrame(float now) {
            frames++;
            super.setUpdateFrame(now);
        }
    }

    @Test
    public void aDetachedPathWaveStopsItsAnimator() {
        // Frames would move the clock on their own, past the end of Robolectric's capped repeats.
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CountedWave wave = new CountedWave();
        activity.setContentView(wave);
        // With the choreographer paused, 200 ms of looper time runs only the frames due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(wave.frames > 0);

        ((ViewGroup) wave.getParent()).removeView(wave);
        wave.frames = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(0, wave.frames);
    }
}
