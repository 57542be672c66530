/*
 * Tests FeedbackPrompt's timing rules. The last show time is set through PrefsUtil. The rated flag
 * and the not-now count are written straight into the "setting" preferences. mayAsk combines the
 * cooldown check with shouldAskRating, as a caller deciding whether to prompt would.
 */
package com.LorreLio.potobase.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.LorreLio.potobase.base.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackPromptTest {

    private static boolean mayAsk() {
        return !FeedbackPrompt.isInFeedbackCooldown() && FeedbackPrompt.shouldAskRating();
    }

    @Test
    public void saysNoDuringTheCooldownAndYesAfterIt() {
        long now = System.currentTimeMillis();
        // Shown one minute ago, which is inside the cooldown, so mayAsk is false.
        PrefsUtil.setLastShowTime(now - 60 * 1000);
        assertFalse(mayAsk());

        // One minute past the full cooldown, so asking is allowed again.
        PrefsUtil.setLastShowTime(now - FeedbackPrompt.COOLDOWN - 60 * 1000);
        assertTrue(mayAsk());
    }

    @Test
    public void neverAsksAgainOnceTheUserRated() {
        ResourceUtil.getSharedPreferences2("setting").edit().putBoolean("key_has_feedback_once", true).apply();
        assertFalse(FeedbackPrompt.shouldAskRating());
        assertFalse(FeedbackPrompt.isIntervalElapsed());
    }

    @Test
    public void afterANotNowItWaitsForTheInterval() {
        ResourceUtil.getSharedPreferences2("setting").edit().putInt("key_feedback_count_notnow", 1).apply();
        // After one not-now, even twice the cooldown is not long enough: neither the comment
        // prompt nor the interval check passes.
        PrefsUtil.setLastShowTime(System.currentTimeMillis() - 2 * FeedbackPrompt.COOLDOWN);
        assertFalse(FeedbackPrompt.shouldShowCommentPrompt());
        assertFalse(FeedbackPrompt.isIntervalElapsed());

        // Going back exactly INTERVAL counts as elapsed, because a little real time passes before
        // the check runs.
        PrefsUtil.setLastShowTime(System.currentTimeMillis() - FeedbackPrompt.INTERVAL);
        assertTrue(FeedbackPrompt.isIntervalElapsed());
    }
}
