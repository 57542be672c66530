/*
 * Sends each broadcast to exactly one callback, chosen by the extra it carries: an error wins over
 * a path, and a broadcast with neither is treated as progress.
 */
package com.LorreLio.potobase.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears SaverService: its progress (0 to 1), the saved file's path, or a failure.
 */
public abstract class SaverReceiver extends BroadcastReceiver {

    /**
     * The keys are package-private so SaverService can use the same names when it broadcasts.
     */
    static final String EXTRA_PROGRESS = "saver_progress";
    static final String EXTRA_PATH = "saver_path";
    static final String EXTRA_ERROR = "saver_error";

    public abstract void onSaved(String path);

    public abstract void onProgress(float progress);

    public abstract void onFailed(String message);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra(EXTRA_ERROR)) {
            onFailed(intent.getStringExtra(EXTRA_ERROR));
        } else if (intent.hasExtra(EXTRA_PATH)) {
            onSaved(intent.getStringExtra(EXTRA_PATH));
        } else {
            // A broadcast without a progress value reports 0.
            onProgress(intent.getFloatExtra(EXTRA_PROGRESS, 0f));
        }
    }
}
