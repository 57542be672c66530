package com.LorreLio.cthulhu.chargescreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.LorreLio.potobase.base.ResourceUtil;

/**
 * On power connected starts a new charge-speed count, and opens the charge screen while the user
 * has it enabled.
 */
public class BatteryReceiver extends BroadcastReceiver {

    public static IntentFilter getIntentFilter() {
        return new IntentFilter(Intent.ACTION_POWER_CONNECTED);
    }

    public static boolean isEnabled() {
        return ResourceUtil.getSharedPreferences2("setting").getBoolean("charge_screen", false);
    }

    public static void setEnabled(boolean enabled) {
        ResourceUtil.getSharedPreferences2("setting").edit().putBoolean("charge_screen", enabled).apply();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Registered with getIntentFilter, so every intent here is a power connection.
        WaveSpeedTracker.getInstance().reset();
        if (isEnabled()) {
            context.startActivity(new Intent(context, ChargeMonitorDialog.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
