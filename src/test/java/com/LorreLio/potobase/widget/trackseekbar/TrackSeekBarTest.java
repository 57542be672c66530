/*
 * Draws TrackSeekBar and TrackVerticalSeekBar into bitmaps and checks where the coloured track and
 * the thumb land. firstTrackPixel lays the horizontal bar out at 400×60 and scans its middle row
 * for the exact TRACK colour. The tests check the track start against the defaultProgress
 * attribute and check that the thumb outline is vertically centred. They also check the vertical
 * bar's drawables, and its white track once a VerticalSeekBarWrapper turns it upright in a real
 * activity layout.
 */
package com.LorreLio.potobase.widget.trackseekbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.LorreLio.potobase.R;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBarWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackSeekBarTest {

    /**
     * Matching is exact, so anti-aliased edge pixels in blended colours never match.
     */
    private static final int TRACK = 0xff0089ff;

    /** Left-most x of the progress colour on the bar's middle row, or -1. */
    private static int firstTrackPixel(TrackSeekBar bar) {
        bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 400, 60);
        Bitmap bitmap = Bitmap.createBitmap(400, 60, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        // Row 30 is the middle of the 60-pixel height.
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
        // At progress 80 the track's left end sits at the default, near 200 of 400 pixels.
        assertTrue("track starts at " + start, start > 170 && start < 230);

        bar.setProgress(20);
        start = firstTrackPixel(bar);
        // At progress 20 the left end moves to the current progress, near 80 pixels, so it falls
        // between 0 and 140.
        assertTrue("track starts at " + start, start > 0 && start < 140);
    }

    @Test
    public void theThumbIsCentredOnTheTrack() {
        TrackSeekBar bar = new TrackSeekBar(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        bar.setProgress(50);
        firstTrackPixel(bar); // lays the bar out at 400x60
        Bitmap bitmap = Bitmap.createBitmap(400, 60, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        // top starts at 60 and bottom at -1, so any match narrows them. With no match, the sum
        // would be 59.
        int top = 60, bottom = -1;
        for (int y = 0; y < 60; y++) {
            for (int x = 0; x < 400; x++) {
                // The thumb outline is drawn in this exact colour.
                if (bitmap.getPixel(x, y) == 0xffff4081) {
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // The thumb's outline spans rows as far above the track's middle row as below it.
        assertTrue("outline rows " + top + ".." + bottom, Math.abs(top + bottom - 60) <= 2);
    }

    @Test
    public void verticalBarIsMadeInAnActivityAndDrawsTheLightTrackDownItsMiddle() {
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TrackVerticalSeekBar bar = new TrackVerticalSeekBar(activity, Robolectric.buildAttributeSet().build());
        // The vertical bar carries the light thumb, with the light progress drawable in layer 1 of
        // its track.
        assertTrue(bar.getThumb() instanceof LightThumbDrawable);
        LayerDrawable track = (LayerDrawable) bar.getProgressDrawable();
        assertTrue(track.getDrawable(1) instanceof LightSeekbarProgressDrawable);
        VerticalSeekBarWrapper wrapper = new VerticalSeekBarWrapper(activity);
        wrapper.addView(bar);
        // A 60×400 upright layout for the wrapper.
        activity.setContentView(wrapper, new ViewGroup.LayoutParams(60, 400));
        // Idling runs the layout pass so the bar has its size before drawing.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(60, 400, Bitmap.Config.ARGB_8888);
        wrapper.draw(new Canvas(bitmap));
        int white = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            // Counts white pixels down the centre column. More than 300 of the 400 rows means the
            // track fills most of the height.
            white += bitmap.getPixel(bitmap.getWidth() / 2, y) == Color.WHITE ? 1 : 0;
        }
        // The wrapper turns the bar upright: the track runs down the middle below the thumb.
        assertTrue("white pixels: " + white, white > 300);
    }
}
