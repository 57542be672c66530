/*
 * Robolectric tests of the charge screen: whether a power-connected broadcast opens it, how far
 * its wave view fills for a battery level, and how its speed label is worked out from timed level
 * samples. Each test feeds battery state as sticky ACTION_BATTERY_CHANGED broadcasts from
 * battery(), and screens are built only after the first level is sent.
 */
package com.LorreLio.cthulhu.chargescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.LorreLio.potobase.BatteryHelper;
import com.LorreLio.potobase.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ChargeMonitorDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The waves animate for ever: frames run only when the test moves the clock.
        ShadowChoreographer.setPaused(true);
        // The tracker is reached through getInstance(), so without this reset, samples from an
        // earlier test could feed this test's speed.
        WaveSpeedTracker.getInstance().reset();
    }

    /**
     * Level is sent on a scale of 100, so it is also the percent shown, with the plug set to AC.
     * The broadcast is sticky, so a receiver registered after this call still gets the last state.
     * Idling the main looper lets receivers run before the caller asserts.
     */
    private void battery(int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPowerConnectionOpensTheChargeScreenOnlyWhenEnabled() {
        // The receiver is registered by hand, and the first broadcast is sent before
        // setEnabled(true), so it must start no activity.
        app.registerReceiver(BatteryHelper.createBatteryReceiver(), BatteryHelper.getBatteryIntentFilter());
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Once enabled, the same broadcast must start the charge screen.
        BatteryReceiver.setEnabled(true);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ChargeMonitorDialog.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theWaterStandsAtTheBatteryLevel() {
        battery(30);
        ChargeMonitorDialog screen = Robolectric.buildActivity(ChargeMonitorDialog.class).setup().get();
        View wave = screen.findViewById(R.id.charge_wave);
        // An exact 100 x 200 measure and layout give the wave a known height, so pixel rows map to
        // battery levels.
        wave.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        wave.layout(0, 0, 100, 200);
        Bitmap bitmap = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        wave.draw(new Canvas(bitmap));
        // 30 % of 200 px: water 50 px up (y 150), none 100 px up (y 100).
        assertNotEquals(0, Color.alpha(bitmap.getPixel(50, 150)));
        assertEquals(0, Color.alpha(bitmap.getPixel(50, 100)));
        assertEquals("30%", ((TextView) screen.findViewById(R.id.charge_level)).getText().toString());
    }

    @Test
    public void theChargeSpeedComesFromTheSamples() {
        battery(30);
        ChargeMonitorDialog screen = Robolectric.buildActivity(ChargeMonitorDialog.class).setup().get();
        TextView speed = screen.findViewById(R.id.charge_speed);
        // With one sample there is no speed yet, and the label stays empty.
        assertEquals("", speed.getText().toString());

        // Moving the clock 4 minutes before the second level gives the samples their time gap.
        // Worked: 36 - 30 = 6 points over 4 minutes is 1.5 points per minute, which the tracker
        // returns and the label shows as "1.5% per min".
        ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
        battery(36);
        assertEquals(1.5f, WaveSpeedTracker.loadSpeed(), 0.001f);
        assertEquals("1.5% per min", speed.getText().toString());
    }
}
