package com.LorreLio.potobase.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.LorreLio.potobase.AdConfig;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.widget.zoomlayout.CycleRingProgressBar;

/**
 * The save screen: the progress of SaverService's save, with the save ad when one fills; done,
 * it hands over to ShareActivity, failed, it says so and closes.
 */
public class AdSaverActivity extends BaseAdSaverActivity {

    private CycleRingProgressBar progressBar;
    private TextView stateView;

    public static void start(Activity activity, Bundle extras) {
        Intent intent = new Intent(activity, AdSaverActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }

    @Override
    protected void bindViews() {
        setContentView(R.layout.activity_ad_saver);
    }

    @Override
    protected void setupViews() {
        progressBar = findViewCompat(R.id.saver_progress);
        stateView = findViewCompat(R.id.saver_state);
    }

    @Override
    protected void startSaving() {
        stateView.setText(R.string.saving);
        AdConfig.getSaveAd().load(this);
    }

    @Override
    protected void onProgress(float progress) {
        progressBar.setProgress(progress);
        if (progress >= 1f) {
            finish();
        }
    }

    /**
     * The reason was shown already (the service's message, or no permission).
     */
    @Override
    protected void onSaveFailed() {
        finishInternal();
    }

    @Override
    protected void onFileAlreadySaved() {
        finish();
    }
}
