/*
 * start stores the callback and resets lastProgress in static fields before it launches the
 * screen. updateProgress can arrive before the screen exists, because loadData replays
 * lastProgress. After that it is forwarded to the live instance held in current. close hands the
 * callback out once and clears it, so the caller hears at most one result per start.
 */
package com.LorreLio.potobase.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorreLio.potobase.AdConfig;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.MainBaseActivity;
import com.LorreLio.potobase.shop.view.ShopButton;
import com.LorreLio.potobase.widget.zoomlayout.CycleRingProgressBar;
import com.squareup.picasso.Picasso;

/**
 * Shows a download's progress over the screen that started it, with the download ad when one
 * fills. updateProgress takes a percentage, -1 for a failure and 100 for done; once done, the
 * button closes the screen and the callback hears whether the user went on.
 */
public class AdDownLoadActivity extends MainBaseActivity {

    public interface DownloadCallback {
        void onResult(boolean installed);
    }

    /**
     * The screen on show. It is set in loadData, and onDestroy clears it only if it is still this
     * screen, so an older screen's destroy cannot clear a newer one.
     */
    private static AdDownLoadActivity current;
    private static DownloadCallback callback;
    /**
     * The last reported progress, kept so that a screen created after the report still shows it.
     */
    private static int lastProgress;

    private CycleRingProgressBar progressBar;
    private TextView titleView;
    private ShopButton doneButton;
    private boolean installed;

    public static void start(int requestCode, Activity activity, String title, String doneText,
                             String coverUri, DownloadCallback downloadCallback) {
        callback = downloadCallback;
        // Reset so a new download does not open showing the previous one's final 100 or -1.
        lastProgress = 0;
        activity.startActivityForResult(new Intent(activity, AdDownLoadActivity.class)
                .putExtra("title", title).putExtra("done", doneText).putExtra("cover", coverUri), requestCode);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void updateProgress(int progress) {
        lastProgress = progress;
        if (current != null) {
            current.showProgress(progress);
        }
    }

    @Override
    protected void bindViews() {
        setContentView(R.layout.activity_ad_download);
    }

    @Override
    protected void setupViews() {
        progressBar = findViewCompat(R.id.download_progress);
        titleView = findViewCompat(R.id.download_title);
        doneButton = findViewCompat(R.id.download_done);
        setClickListeners(doneButton);
    }

    @Override
    protected void loadData() {
        current = this;
        titleView.setText(getIntent().getStringExtra("title"));
        String cover = getIntent().getStringExtra("cover");
        if (cover != null && !cover.equals("noUrl")) {
            Picasso.with(this).load(cover.startsWith("/") ? "file://" + cover : cover)
                    .into((ImageView) findViewCompat(R.id.download_cover));
        }
        AdConfig.getPostDownloadAd().load(this);
        showProgress(lastProgress);
    }

    private void showProgress(int progress) {
        if (progress < 0) {
            titleView.setText(R.string.download_failed);
            doneButton.setVisibility(View.VISIBLE);
        } else {
            // The bar takes a fraction, so 40 becomes 0.4.
            progressBar.setProgress(progress / 100f);
            // At 100 or more the download counts as done, and installed makes the done button
            // report true. After a failure installed stays false, so the same button reports
            // false.
            if (progress >= 100) {
                installed = true;
                titleView.setText(getIntent().getStringExtra("done"));
                doneButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        close(installed);
    }

    @Override
    public void onBackPressed() {
        // Back reports false even after the download is done.
        close(false);
    }

    private void close(boolean goOn) {
        // The callback is taken and cleared before finishing, so a second close finds null and
        // reports nothing.
        DownloadCallback done = callback;
        callback = null;
        finish();
        if (done != null) {
            done.onResult(goOn);
        }
    }

    @Override
    protected void onDestroy() {
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }
}
