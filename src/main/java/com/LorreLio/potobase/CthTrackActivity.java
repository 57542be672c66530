/*
 * Specializes CthpapaActivity with its own layout, the shared tracker ad loader from AdConfig and
 * a close action on onClose; start launches it with autoskip set to false.
 */
package com.LorreLio.potobase;

import android.app.Activity;
import android.content.Intent;

import com.LorreLio.cthulhu.CthpapaActivity;
import com.LorreLio.potobase.utils.ad.AdLoader;

public class CthTrackActivity extends CthpapaActivity {
    @Override
    protected void setupContentView() {
        setContentView(R.layout.activity_cthtrack);
    }

    @Override
    protected AdLoader getAdLoader() {
        return AdConfig.getTrackerAd();
    }

    @Override
    protected void onClose() {
        close();
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, CthTrackActivity.class);
        intent.putExtra("autoskip", false);
        activity.startActivity(intent);
        // Zero for both enter and exit animations makes the switch instant.
        activity.overridePendingTransition(0, 0);
    }

}
