/*
 * Shows the battery level and charge speed from a receiver registered in loadData and unregistered
 * in onDestroy; that receiver writes into the views found in setupViews. The switch writes
 * BatteryReceiver's enabled flag, which decides whether the next power connection opens this
 * screen. Speed samples go to the shared WaveSpeedTracker, whose count BatteryReceiver resets on
 * each connection.
 */
package com.LorreLio.cthulhu.chargescreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.LorreLio.cthulhu.chargescreen.wave.WaveLayout;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.AdExitActivity;
import com.LorreLio.potobase.base.MainBaseActivity;

/**
 * The charge screen: the battery level as water, the charge speed, and the switch that turns the
 * screen on for every power connection. Leaving it through its close asks home to exit.
 */
public class ChargeMonitorDialog extends MainBaseActivity {

    private WaveLayout waveLayout;
    private TextView levelText;
    private TextView speedText;
    private SwitchCompat enableSwitch;

    /**
     * Follows every battery change (the sticky one arrives on registering): the level becomes the
     * water line and, while plugged, a speed sample in percent.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent battery) {
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Level divided by scale gives a fraction from 0 to 1: level 45 of scale 100 gives
            // 0.45. A missing scale counts as 100, and a scale of zero or less gives 0 instead of
            // dividing by zero.
            float percent = scale > 0 ? battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) / (float) scale : 0f;
            waveLayout.setBaseLinePercent(percent);
            // The fraction is rounded to a whole percent: 0.456 shows as "46%".
            levelText.setText(Math.round(percent * 100) + "%");
            // EXTRA_PLUGGED is 0 on battery, so samples are added only while a charger is
            // connected. Multiplying by 100 puts them on the 0 to 100 scale.
            if (battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0) {
                WaveSpeedTracker.getInstance().addSample(SystemClock.elapsedRealtime(), percent * 100);
            }
            float speed = WaveSpeedTracker.loadSpeed();
            // A negative speed clears the text; any other value fills the charge_speed format.
            speedText.setText(speed < 0 ? "" : getString(R.string.charge_speed, speed));
        }
    };

    @Override
    protected void bindViews() {
        setContentView(R.layout.activity_charge_monitor);
    }

    @Override
    protected void setupViews() {
        waveLayout = findViewCompat(R.id.charge_wave);
        levelText = findViewCompat(R.id.charge_level);
        speedText = findViewCompat(R.id.charge_speed);
        enableSwitch = findViewCompat(R.id.charge_switch);
        setClickListeners(findViewCompat(R.id.charge_close));
    }

    @Override
    protected void loadData() {
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // The saved state is set before the listener is attached, so restoring it does not write
        // it back.
        enableSwitch.setChecked(BatteryReceiver.isEnabled());
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BatteryReceiver.setEnabled(isChecked);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // This pairs with the registerReceiver call in loadData, so the receiver never outlives
        // the screen.
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // RESULT_EXIT goes back to whichever screen started this one for a result.
        setResult(AdExitActivity.RESULT_EXIT);
        finish();
    }
}
