// Stand-in for the ad network: a native ad source that never fills.
package com.LorreLio.potobase.utils.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

/**
 * A native ad source that is never loaded. Loading, and setting a listener, post a failure to
 * the listener current when the report runs, on the main looper.
 */
public class AdSource {
    private AdUtil.AdListener listener;

    /** Always false. */
    public boolean isLoaded() {
        return false;
    }

    public void load(Context context) {
        postFailure();
    }

    public void setListener(Context context, AdUtil.AdListener listener) {
        this.listener = listener;
        if (listener != null) {
            postFailure();
        }
    }

    /** Nothing to show: the container is left as it is. */
    public void show(Activity activity, ViewGroup container) {
    }

    private void postFailure() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdUtil.reportFailure(listener);
            }
        });
    }
}
