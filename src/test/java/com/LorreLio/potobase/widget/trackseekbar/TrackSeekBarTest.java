package com.LorreLio.potobase.widget.trackseekbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.LorreLio.potobase.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackSeekBarTest {

    private static final int TRACK = 0xff0089ff;

    /** Left-most x of the progress colour on the bar's middle row, or -1. */
    private static int firstTrackPixel(TrackSeekBar bar) {
        bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 400, 60);
        Bitmap bitmap = Bitmap.createBitmap(400, 60, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        for (int x = 0; x < 400; x++) {
            if (bitmap.getPixel(x, 30) == TRACK) {
                return x;
            }
        }
        return -1;
    }

    @Test
    public void reportsProgressAndDrawsTheTrackFromTheDefaultProgress() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.defaultProgress, "50").build();
        TrackSeekBar bar = new TrackSeekBar(RuntimeEnvironment.getApplication(), attrs);
        bar.setProgress(80);
        assertEquals(80, bar.getProgress());
        int start = firstTrackPixel(bar);
        assertTrue("track starts at " + start, start > 170 && start < 230);

        bar.setProgress(20);
        start = firstTrackPixel(bar);
        assertTrue("track starts at " + start, start > 0 && start < 140);
    }

    @Test
    public void verticalBarTakesTheLightThumbAndTrack() {
        TrackVerticalSeekBar bar = new TrackVerticalSeekBar(RuntimeEnvironment.getApplication());
        assertTrue(bar.getThumb() instanceof LightThumbDrawable);
        LayerDrawable track = (LayerDrawable) bar.getProgressDrawable();
        assertTrue(track.getDrawable(1) instanceof LightSeekbarProgressDrawable);
    }
}
