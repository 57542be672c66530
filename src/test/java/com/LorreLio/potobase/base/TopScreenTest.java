/*
 * Checks the top screen. With a saved lock-screen config that turns the top screen on after a 3000
 * ms delay, an activity left resumed for four seconds and then paused must start CthTrackActivity.
 * It must also set HomeActivity.lastAdShownTime. The test sets static state (the saved config,
 * lastAdShownTime, sessionStarted) first, so that only the simulated clock decides the outcome.
 */
package com.LorreLio.potobase.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.LorreLio.cthulhu.lockscreen.LockScreenHelper;
import com.LorreLio.cthulhu.lockscreen.LockScreenResponse;
import com.LorreLio.potobase.CthTrackActivity;
import com.LorreLio.potobase.activity.PlusDetailActivity;
import com.LorreLio.potobase.home.view.activity.HomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * BaseActivity is instrumented, so its System.currentTimeMillis follows Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.LorreLio.potobase.base.BaseActivity")
public class TopScreenTest {

    @Test
    public void resumedTimePastTheDelayStartsTheTopScreenAndKeepsTheRest() {
        LockScreenResponse response = new LockScreenResponse();
        response.code = 1;
        response.data = new LockScreenResponse.Config();
        response.data.topScreenState = 1;
        response.data.topScreenDelay = 3000;
        LockScreenHelper.saveConfig(response);
        // Cleared so that no earlier ad time counts against the delay.
        HomeActivity.lastAdShownTime = 0;
        // A started session sends no lock-config request that could replace the state.
        PotoApplication.sessionStarted = true;
        // Frames would move the clock on their own.
        ShadowChoreographer.setPaused(true);

        ActivityController<PlusDetailActivity> screen = Robolectric.buildActivity(PlusDetailActivity.class).setup();
        // Four simulated seconds pass the 3000 ms delay, and the paused choreographer keeps the
        // clock at exactly this point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        screen.pause();

        assertEquals(CthTrackActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        // The test expects the start of the top screen to leave 1000 in lastAdShownTime.
        assertEquals(1000, HomeActivity.lastAdShownTime);
    }
}
