/*
 * Tests SaveRateDialog and RateDialog2, each shown over a fresh host activity per test. The rate
 * button opens the store listing and records that the user rated. Close raises the not-now count.
 * Closing while the stars animate leaves no scheduled work behind. RateDialog2's window is set to
 * screen width less 32dp. Both flags live in the "setting" preferences that FeedbackPrompt reads.
 */
package com.LorreLio.potobase.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.LorreLio.potobase.Idle;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.ResourceUtil;
import com.LorreLio.potobase.utils.ScreenUtil;
import com.LorreLio.potobase.utils.display.DensityUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RateDialogsTest {

    public static class HostActivity extends Activity {
    }

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    private SharedPreferences setting() {
        return ResourceUtil.getSharedPreferences2("setting");
    }

    @Test
    public void saveRateStarsOpenTheStoreAndNotNowRaisesTheCount() {
        // The market URI names this app's own package.
        Uri store = Uri.parse("market://details?id=" + activity.getPackageName());
        ResolveInfo vending = new ResolveInfo();
        vending.activityInfo = new ActivityInfo();
        vending.activityInfo.packageName = "com.android.vending";
        vending.activityInfo.name = "Store";
        // Registers a com.android.vending handler for the market intent. The started intent is
        // expected to name that package.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, store), vending);

        // FROM_POSTER selects the rate2_from_poster message.
        SaveRateDialog dialog = SaveRateDialog.showDialog(SaveRateDialog.RateType.FROM_POSTER, activity, null);
        assertEquals(activity.getString(R.string.rate2_from_poster),
                ((TextView) dialog.findViewById(R.id.text1)).getText().toString());
        dialog.findViewById(R.id.btn_go).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(store, started.getData());
        assertEquals("com.android.vending", started.getPackage());
        assertTrue(setting().getBoolean("key_has_feedback_once", false));
        assertFalse(dialog.isShowing());

        // A null rate type still shows the dialog. Close raises the not-now count from 0 to 1.
        SaveRateDialog.showDialog(null, activity, null).findViewById(R.id.btn_close).performClick();
        assertEquals(1, setting().getInt("key_feedback_count_notnow", 0));
    }

    @Test
    public void bothDialogsStopAnimatingOnceClosedMidRound() {
        stopsOnceClosedMidRound(RateDialog2.showDialog(RateDialog2.RateType.FROM_EDIT, activity, null));
        stopsOnceClosedMidRound(SaveRateDialog.showDialog(null, activity, null));
    }

    private static void stopsOnceClosedMidRound(Dialog dialog) {
        // Stepping the looper one task at a time lets the close button be tapped mid-round, before
        // the first star animation finishes.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        View close = dialog.findViewById(R.id.btn_close);
        // Frame by frame until the dialog is laid out: the first round of stars has just begun.
        while (close.getWidth() == 0) {
            looper.runOneTask();
        }
        Idle.tap(close);
        assertFalse(dialog.isShowing());
        // Ten seconds of fake time runs anything still posted. After that the queue must be empty.
        looper.idleFor(Duration.ofMillis(10000));
        // No round of stars is left to run.
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
    }

    @Test
    public void rateDialog2ShowsAtScreenWidthLess32dp() {
        RateDialog2 dialog = RateDialog2.showDialog(RateDialog2.RateType.FROM_EDIT, activity, null);
        assertTrue(dialog.isShowing());
        // The expected width is screen width minus 32dp in pixels. For example, a 480px screen at
        // density 1.5 gives 480 - 48 = 432.
        assertEquals(ScreenUtil.getScreenWidth() - DensityUtils.dpToPx(32f),
                dialog.getWindow().getAttributes().width);
    }
}
