/*
 * Hands out a new charge-screen BatteryReceiver typed as a plain BroadcastReceiver, together with
 * the IntentFilter that receiver supplies for registration.
 */
package com.LorreLio.potobase;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.annotation.Nullable;

import com.LorreLio.cthulhu.chargescreen.BatteryReceiver;

public class BatteryHelper {

    @Nullable
    public static BroadcastReceiver createBatteryReceiver() {
        return new BatteryReceiver();
    }

    public static IntentFilter getBatteryIntentFilter() {
        return BatteryReceiver.getIntentFilter();
    }
}
