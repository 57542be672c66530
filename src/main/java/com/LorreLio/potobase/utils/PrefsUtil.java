package com.LorreLio.potobase.utils;

import android.content.SharedPreferences;

import com.LorreLio.potobase.base.ResourceUtil;

/**
 * The app's named preferences. Counters and the rating prompt's show time live in the "setting"
 * file, next to the dialogs' own feedback keys. openPrefs also remembers the file it opened, and
 * putCachedBoolean writes into that file.
 */
public class PrefsUtil {

    /** Preferences file of the editor's guide flags. */
    public static final String photoKey = "photo";
    /** Set once the tools guide has been dismissed. */
    public static final String toolsShowKey = "tools_guide_shown";
    /** Set once the save guide has been dismissed. */
    public static final String saveKey = "save_guide_shown";

    private static final String SETTING = "setting";
    private static final String KEY_SAVE_COUNT = "key_save_count";
    private static final String KEY_DOWN_COUNT = "key_down_count";
    private static final String KEY_LAST_SHOW_TIME = "key_feedback_last_show";

    private static SharedPreferences cached;

    public static SharedPreferences openPrefs(String name) {
        cached = ResourceUtil.getSharedPreferences2(name);
        return cached;
    }

    /**
     * Writes into the file last opened with openPrefs.
     */
    public static void putCachedBoolean(String key, boolean value) {
        cached.edit().putBoolean(key, value).apply();
    }

    /**
     * Null when the key has no value.
     */
    public static String getString(String file, String key) {
        return ResourceUtil.getSharedPreferences2(file).getString(key, null);
    }

    public static void putString(String file, String key, String value) {
        ResourceUtil.getSharedPreferences2(file).edit().putString(key, value).apply();
    }

    /** Number of saves started through the saver route. */
    public static int getSaveCount() {
        return setting().getInt(KEY_SAVE_COUNT, 0);
    }

    public static void setSaveCount(int count) {
        setting().edit().putInt(KEY_SAVE_COUNT, count).apply();
    }

    /** Number of poster templates downloaded. */
    public static int getDownCount() {
        return setting().getInt(KEY_DOWN_COUNT, 0);
    }

    public static void setDownCount(int count) {
        setting().edit().putInt(KEY_DOWN_COUNT, count).apply();
    }

    /** When a rating prompt was last shown, in epoch milliseconds; 0 when never. */
    public static long getLastShowTime() {
        return setting().getLong(KEY_LAST_SHOW_TIME, 0L);
    }

    public static void setLastShowTime(long time) {
        setting().edit().putLong(KEY_LAST_SHOW_TIME, time).apply();
    }

    private static SharedPreferences setting() {
        return ResourceUtil.getSharedPreferences2(SETTING);
    }
}
