/*
 * Checks that the pager's dot indicator follows the current page of its inner DiscreteScrollView.
 * Robolectric runs with a paused main looper, so a scroll only finishes when the test moves the
 * fake clock on. The test puts the pager in a bare host activity and gives it a four-page adapter.
 * It smooth-scrolls through scrollTo, which also lets two seconds of looper time pass. Then
 * lineSlot renders the indicator and finds how far the selected-colour line sits from the first
 * dot.
 */
package com.LorreLio.potobase.shop.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.LorreLio.potobase.R;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HeyMyViewPagerTest {

    public static class HostActivity extends Activity {
    }

    /**
     * Four blank pages of a fixed 100x60 size, with nothing to bind, so the count of four is all
     * the pager sees.
     */
    private static class Pages extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View page = new View(parent.getContext());
            page.setLayoutParams(new RecyclerView.LayoutParams(100, 60));
            return new RecyclerView.ViewHolder(page) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return 4;
        }
    }

    /**
     * How many dot slots the indicator's expanded line (drawn in the selected colour) sits from
     * the first dot.
     */
    private static float lineSlot(View indicator) {
        Bitmap b = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(b));
        int selected = indicator.getResources().getColor(R.color.poto_text_selected_blue);
        // Only the middle row is scanned. The first fully opaque pixel (alpha 0xFF) is taken as
        // the left edge of the first dot.
        int y = indicator.getHeight() / 2;
        int rowStart = -1;
        for (int x = 0; x < b.getWidth(); x++) {
            if (rowStart < 0 && b.getPixel(x, y) >>> 24 == 0xFF) rowStart = x;
            // The first pixel exactly equal to the selected colour marks the line. If that pixel
            // is also the first opaque one, rowStart was set to the same x just above, so the
            // result is 0.
            if (b.getPixel(x, y) == selected) {
                // Dots are 10dp apart. At density 1, a line at x=40 with rowStart=20 gives
                // (40-20)/10 = 2 slots. If no selected pixel is found, the method returns -1.
                return (x - rowStart) / (10 * indicator.getResources().getDisplayMetrics().density);
            }
        }
        return -1;
    }

    private static void scrollTo(DiscreteScrollView scrollView, int position) {
        scrollView.smoothScrollToPosition(position);
        // In PAUSED mode the posted animation frames only run as the fake clock advances, and two
        // seconds is enough for the scroll to settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void indicatorFollowsTheCurrentItem() {
        Activity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        HeyMyViewPager pager = new HeyMyViewPager(activity);
        activity.setContentView(pager);
        pager.setAdapter(new Pages());
        DiscreteScrollView scrollView = (DiscreteScrollView) pager.findViewById(R.id.disscrollview);
        View indicator = pager.findViewById(R.id.expandindicatorview);
        // Runs the pending layout so the scroll view and indicator have sizes before the first
        // scroll.
        shadowOf(Looper.getMainLooper()).idle();

        scrollTo(scrollView, 2);
        // A tolerance of 0.1 slot allows for the line's edge landing between pixels.
        assertEquals(2f, lineSlot(indicator), 0.1f);
        scrollTo(scrollView, 0);
        assertEquals(0f, lineSlot(indicator), 0.1f);
    }
}
