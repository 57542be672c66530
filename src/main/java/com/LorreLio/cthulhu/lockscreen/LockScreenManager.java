/*
 * Keeps one process-wide instance on the application context. The first lockScreen call registers
 * BatteryHelper's receiver on that context, and later calls find the receiver set and do nothing.
 */
package com.LorreLio.cthulhu.lockscreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;

import com.LorreLio.potobase.BatteryHelper;

/**
 * Registers the charge screen's battery receiver with the application, once per process.
 */
public class LockScreenManager {

    private static LockScreenManager instance;

    private final Context context;
    private BroadcastReceiver receiver;

    private LockScreenManager(Context context) {
        // Holding the application context keeps the singleton from holding an activity. The
        // receiver it registers stays registered beyond any one screen.
        this.context = context.getApplicationContext();
    }

    public static synchronized LockScreenManager getInstance(Context context) {
        if (instance == null) {
            instance = new LockScreenManager(context);
        }
        return instance;
    }

    public synchronized void lockScreen(Activity activity) {
        // This null check runs inside the synchronized method, so concurrent calls cannot register
        // two receivers.
        if (receiver == null) {
            receiver = BatteryHelper.createBatteryReceiver();
            context.registerReceiver(receiver, BatteryHelper.getBatteryIntentFilter());
        }
    }
}
