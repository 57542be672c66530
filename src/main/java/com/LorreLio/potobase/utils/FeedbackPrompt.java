package com.LorreLio.potobase.utils;

import android.content.SharedPreferences;

import com.LorreLio.potobase.base.ResourceUtil;

/**
 * Decides when a rating prompt may show. It reads the last show time that the dialogs store
 * through PrefsUtil, and the two keys their buttons write in the "setting" preferences: the
 * not-now count and the has-feedback flag.
 */
public class FeedbackPrompt {

    /** No prompt within a day of the last one. */
    static final long COOLDOWN = 24L * 60 * 60 * 1000;
    /** After a "not now" the prompt comes back once a week has passed. */
    static final long INTERVAL = 7L * COOLDOWN;
    /** Three "not now" answers end the prompts for good. */
    static final int MAX_NOT_NOW = 3;

    public static boolean isInFeedbackCooldown() {
        return System.currentTimeMillis() - PrefsUtil.getLastShowTime() < COOLDOWN;
    }

    /**
     * False once the user has opened the store page from a prompt, or has said "not now"
     * MAX_NOT_NOW times.
     */
    public static boolean shouldAskRating() {
        SharedPreferences sp = ResourceUtil.getSharedPreferences2("setting");
        return !sp.getBoolean("key_has_feedback_once", false)
                && sp.getInt("key_feedback_count_notnow", 0) < MAX_NOT_NOW;
    }

    /**
     * True while the user has never answered a prompt.
     */
    public static boolean shouldShowCommentPrompt() {
        return shouldAskRating()
                && ResourceUtil.getSharedPreferences2("setting").getInt("key_feedback_count_notnow", 0) == 0;
    }

    /**
     * True when a prompt may still be asked and INTERVAL has passed since the last one.
     */
    public static boolean isIntervalElapsed() {
        return shouldAskRating() && System.currentTimeMillis() - PrefsUtil.getLastShowTime() >= INTERVAL;
    }
}
