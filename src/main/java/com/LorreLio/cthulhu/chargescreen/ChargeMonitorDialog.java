package com.LorreLio.cthulhu.chargescreen;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.LorreLio.cthulhu.chargescreen.wave.WaveLayout;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.AdExitActivity;
import com.LorreLio.potobase.base.MainBaseActivity;

/**
 * The charge screen: the battery level as water, and the switch that turns the screen on for
 * every power connection. Leaving it asks home to exit.
 */
public class ChargeMonitorDialog extends MainBaseActivity {

    private WaveLayout waveLayout;
    private TextView levelText;
    private SwitchCompat enableSwitch;

    @Override
    protected void bindViews() {
        setContentView(R.layout.activity_charge_monitor);
    }

    @Override
    protected void setupViews() {
        waveLayout = findViewCompat(R.id.charge_wave);
        levelText = findViewCompat(R.id.charge_level);
        enableSwitch = findViewCompat(R.id.charge_switch);
        setClickListeners(findViewCompat(R.id.charge_close));
    }

    @Override
    protected void loadData() {
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = battery == null ? 100 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        float percent = scale > 0 ? level / (float) scale : 0f;
        waveLayout.setBaseLinePercent(percent);
        levelText.setText(Math.round(percent * 100) + "%");
        enableSwitch.setChecked(BatteryReceiver.isEnabled());
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BatteryReceiver.setEnabled(isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        setResult(AdExitActivity.RESULT_EXIT);
        finish();
    }
}
