/*
 * Checks that WaveLayout fills from the bottom up to the fraction given to setBaseLinePercent. The
 * test renders a 100 x 200 layout and reads pixel alpha down its centre column.
 */
package com.LorreLio.cthulhu.chargescreen.wave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WaveLayoutTest {

    /**
     * Measures, lays out and draws afresh on every call, so a level set between calls shows in the
     * next reading.
     */
    private static int alphaAt(WaveLayout layout, int y) {
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 100, 200);
        Bitmap bitmap = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));
        return Color.alpha(bitmap.getPixel(50, y));
    }

    @Test
    public void fillsUpToTheBaseLinePercent() {
        WaveLayout layout = new WaveLayout(RuntimeEnvironment.getApplication());
        // Called by hand because the layout is built in code and not inflated.
        layout.onFinishInflate();
        layout.setBaseLinePercent(0.3f);
        // Worked: 0.3 of 200 px is 60 px, so the water top is near y 140; y 190 and y 150 lie
        // below it and y 60 lies far above. At 0.8 the top is near y 40, so y 60 is filled and y 5
        // is not.
        assertNotEquals(0, alphaAt(layout, 190));
        assertNotEquals(0, alphaAt(layout, 150));
        assertEquals(0, alphaAt(layout, 60));

        layout.setBaseLinePercent(0.8f);
        assertNotEquals(0, alphaAt(layout, 60));
        assertEquals(0, alphaAt(layout, 5));
    }
}
