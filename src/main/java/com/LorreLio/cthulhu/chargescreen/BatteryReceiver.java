package com.LorreLio.cthulhu.chargescreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.LorreLio.potobase.base.ResourceUtil;

/**
 * Opens the charge screen when power is connected, while the user has it enabled.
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
        if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction()) && isEnabled()) {
            context.startActivity(new Intent(context, ChargeMonitorDialog.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
