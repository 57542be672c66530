/*
 * Checks that ClickListener passes a click on to onViewClick only after enough time has passed
 * since the last delivered one. Delivered clicks are counted in a one-element array. The second
 * test sets the private lastClickTime field by reflection to a future time, as if the clock had
 * been turned back.
 */
package com.LorreLio.potobase.utils.click;

import static org.junit.Assert.assertEquals;

import android.view.View;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ClickListenerTest {

    @Test
    public void dropsASecondClickWithin500ms() throws InterruptedException {
        final int[] clicks = {0};
        View view = new View(RuntimeEnvironment.getApplication());
        view.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                clicks[0]++;
            }
        });
        view.performClick();
        // Comes right after the first click, so it is dropped and the count stays at 1.
        view.performClick();
        assertEquals(1, clicks[0]);
        // A real sleep, since the stamp is compared with wall-clock time. 520 ms leaves a 20 ms
        // margin past the 500 ms window.
        Thread.sleep(520);
        view.performClick();
        assertEquals(2, clicks[0]);
    }

    @Test
    public void aClockTurnedBackStillLetsTheNextClickThrough() throws Exception {
        final int[] clicks = {0};
        ClickListener listener = new ClickListener() {
            @Override
            public void onViewClick(View v) {
                clicks[0]++;
            }
        };
        // The last click was stamped an hour later than the clock now shows.
        Field last = ClickListener.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // The stamp is an hour ahead, so now minus last is negative. That must not count as inside
        // the window, and the click must get through.
        last.setLong(listener, System.currentTimeMillis() + 3600000L);
        View view = new View(RuntimeEnvironment.getApplication());
        view.setOnClickListener(listener);
        view.performClick();
        assertEquals(1, clicks[0]);
    }
}
