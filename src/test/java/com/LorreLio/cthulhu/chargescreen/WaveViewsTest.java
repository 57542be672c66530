package com.LorreLio.cthulhu.chargescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.LorreLio.cthulhu.chargescreen.wave.SimpleWaveView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WaveViewsTest {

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
        assertNotEquals(0, Color.alpha(bitmap.getPixel(50, 99)));
        assertEquals(0, Color.alpha(bitmap.getPixel(50, 50)));
    }
}
