/*
 * Checks that ChildWatcherLayout passes every child addition and removal to its listener in call
 * order, including an add at index 0.
 */
package com.LorreLio.potobase.home.view.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChildWatcherLayoutTest {

    @Test
    public void reportsEachChildAddedAndRemoved() {
        final List<String> seen = new ArrayList<>();
        ChildWatcherLayout layout = new ChildWatcherLayout(RuntimeEnvironment.getApplication());
        layout.setViewAddedListener(new ChildWatcherLayout.ViewAddedListener() {
            @Override
            public void onViewAdded(View child) {
                seen.add("added " + child.getTag());
            }

            @Override
            public void onViewRemoved(View child) {
                seen.add("removed " + child.getTag());
            }
        });
        View a = new View(RuntimeEnvironment.getApplication());
        a.setTag("a");
        View b = new View(RuntimeEnvironment.getApplication());
        b.setTag("b");
        layout.addView(a);
        // b goes in at index 0, ahead of a, but the listener still sees events in call order.
        // After a is removed, one child remains.
        layout.addView(b, 0);
        layout.removeView(a);
        assertEquals("[added a, added b, removed a]", seen.toString());
        assertEquals(1, layout.getChildCount());
    }
}
