/*
 * Checks that, with the charge screen enabled, home's back press asks through AdExitActivity, and
 * that the exit answer finishes home. The local test server is started before each test.
 */
package com.LorreLio.potobase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.LorreLio.cthulhu.chargescreen.BatteryReceiver;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.home.view.activity.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import server.PotoServer;

@RunWith(RobolectricTestRunner.class)
public class AdExitActivityTest {

    @Before
    public void setUp() {
        PotoServer.start();
    }

    @Test
    public void theExitAnswerFinishesHome() {
        // With the charge screen on, home's back asks through the exit screen.
        BatteryReceiver.setEnabled(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onBackPressed();
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(AdExitActivity.class.getName(), asked.intent.getComponent().getClassName());

        // Robolectric does not start the requested screen by itself, so the exit screen is built
        // from the very intent home asked with. Its result code is then handed back to home with
        // receiveResult, and that result is what finishes home.
        AdExitActivity exit = Robolectric.buildActivity(AdExitActivity.class, asked.intent).setup().get();
        exit.findViewById(R.id.exit_ok).performClick();
        assertTrue(exit.isFinishing());
        shadowOf(home).receiveResult(asked.intent, shadowOf(exit).getResultCode(), null);
        assertTrue(home.isFinishing());
    }
}
