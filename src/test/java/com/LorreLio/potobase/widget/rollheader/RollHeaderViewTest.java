/*
 * Checks that RollHeaderView's auto-roll moves its pager on once per ROLL_INTERVAL. It skips items
 * the adapter reports as blocked, wraps from the last item to the first, and stops when rolling is
 * switched off. With the looper paused, nextPage moves fake time on by exactly one interval and
 * then reads the pager's current item.
 */
package com.LorreLio.potobase.widget.rollheader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RollHeaderViewTest {

    private static class Item implements RollHeaderView.HeaderData {
        final boolean blocked;

        Item(boolean blocked) {
            this.blocked = blocked;
        }

        @Override
        public float getAspectRatio() {
            return 2f;
        }

        @Override
        public float getHeaderHeight() {
            return 0;
        }
    }

    /**
     * Every item reports ready, and binding does nothing, so the blocked flag alone decides the
     * order.
     */
    private static RollHeaderView.HeaderAdapter adapter(List<Item> items) {
        return new RollHeaderView.HeaderAdapter(items) {
            @Override
            public boolean isItemReady(RollHeaderView.HeaderData data) {
                return true;
            }

            @Override
            public boolean isItemBlocked(RollHeaderView.HeaderData data) {
                return ((Item) data).blocked;
            }

            @Override
            public void bindImage(ImageView im, RollHeaderView.HeaderData data) {
            }

            @Override
            public void bindHeaderView(View view) {
            }

            @Override
            public void onHeaderLayoutChanged(RelativeLayout layout) {
            }
        };
    }

    private static int nextPage(RollHeaderView header) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RollHeaderView.ROLL_INTERVAL));
        return header.getViewPager().getCurrentItem();
    }

    @Test
    public void pagesThroughItsItemsPassingBlockedOnesAndWrapping() {
        RollHeaderView header = new RollHeaderView(RuntimeEnvironment.getApplication());
        // Only the second item is blocked.
        header.setData(adapter(Arrays.asList(new Item(false), new Item(true), new Item(false), new Item(false))));
        header.setCanRoll(true);
        header.startRoll();

        // Starting at 0 and skipping blocked item 1, the rolls give 2, then 3, then wrap to 0.
        assertEquals(2, nextPage(header));
        assertEquals(3, nextPage(header));
        assertEquals(0, nextPage(header));

        // Once rolling is disabled, the pager stays on 0 through two more intervals.
        header.setCanRoll(false);
        assertEquals(0, nextPage(header));
        assertEquals(0, nextPage(header));
    }
}
