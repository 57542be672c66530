// Stand-in for the ad network: no ad is ever served; every load reports failure.
package com.LorreLio.potobase.utils.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the app's interstitial ad service. It never fills: {@link #loadAd} tells the
 * listener that is current when the posted report runs that the load failed, on the main looper.
 */
public class AdUtil {

    /** Placement item: the network never fills, so nothing of it is kept. */
    public static class AdItem {
        public AdItem(String name, String unitId, AdType type, int layoutRes, int weight, int flag) {
        }
    }

    /** The networks a placement item can name. */
    public enum AdType {
        AD_TYPE_FACEBOOK,
        AD_TYPE_MOBVISTA
    }

    /**
     * Ad callbacks; empty bodies, so callers override only what they need. Never loaded, so only
     * the failure methods are ever called.
     */
    public abstract static class AdListener {
        public void onAdRequested() {
        }

        public void onAdLoaded() {
        }

        public void onAdFailed() {
        }

        public void onAdError() {
        }

        public void onAdClicked() {
        }

        public void onAdClosed() {
        }
    }

    /** Told when a shown ad closes; never called, since nothing is shown. */
    public interface AdCloseListener {
        void onAdClosed();
    }

    private static final AdUtil INSTANCE = new AdUtil();
    private static final AdSource CURRENT_AD = new AdSource();

    private AdListener adListener;

    public static AdUtil getInstance() {
        return INSTANCE;
    }

    /** Nothing to set up: there is no network. */
    public static void init(Context context) {
    }

    /** The one source the home header shows; it is never ready. */
    public static AdSource getCurrentAd() {
        return CURRENT_AD;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(Context context, AdListener listener) {
        adListener = listener;
    }

    /** Kept for the callers' shape only: no ad is shown, so it is never called. */
    public void setAdCloseListener(AdCloseListener listener) {
    }

    /** Always false: nothing ever loads. Same as {@link #isAdReady()}. */
    public boolean isAdLoaded() {
        return isAdReady();
    }

    public boolean isAdReady() {
        return isAdReady(true);
    }

    /** Always false, whatever the flag. */
    public boolean isAdReady(boolean flag) {
        return false;
    }

    /** Posts a failure to the listener current when the report runs. */
    public void loadAd(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                reportFailure(adListener);
            }
        });
    }

    public void onActivityResumed(Activity activity) {
    }

    /** Calls every failure method on the listener, if any. */
    static void reportFailure(AdListener listener) {
        if (listener != null) {
            listener.onAdFailed();
            listener.onAdError();
        }
    }
}
