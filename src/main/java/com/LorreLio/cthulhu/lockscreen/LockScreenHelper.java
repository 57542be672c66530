package com.LorreLio.cthulhu.lockscreen;

import android.content.SharedPreferences;

import com.LorreLio.potobase.base.ResourceUtil;

/**
 * Keeps the lock-screen config the server last gave: whether the top screen is on (state 1) and
 * how much in-app time passes before it shows.
 */
public class LockScreenHelper {

    private static SharedPreferences prefs() {
        return ResourceUtil.getSharedPreferences2("lockscreen");
    }

    /**
     * A reply without data or with an error code leaves the stored config as it was.
     */
    public static void saveConfig(LockScreenResponse response) {
        if (response == null || response.data == null || response.code != 1) {
            return;
        }
        prefs().edit().putInt("top_state", response.data.topScreenState)
                .putLong("top_delay", response.data.topScreenDelay).apply();
    }

    public static int getTopScreenState() {
        return prefs().getInt("top_state", 0);
    }

    public static long getTopScreenDelay() {
        return prefs().getLong("top_delay", 0L);
    }
}
