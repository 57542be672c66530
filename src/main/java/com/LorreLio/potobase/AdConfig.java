/*
 * Central place for the app's ad loaders: each getter builds its loader on the first call, keeps
 * it in a static field and returns that same instance afterwards, so every caller asking for a
 * placement shares one loader. Each loader is an anonymous NativeAdLoader or PreloadAdLoader
 * subclass whose addAdItems fills the list it is given with AdUtil.AdItem entries, and each gets a
 * placement name when it is created. showSaveExperimentAd reads a remote config value, records it
 * as an analytics user property and uses it to pick one of the two save-screen loaders.
 */
package com.LorreLio.potobase;

import android.app.Activity;

import com.LorreLio.potobase.utils.ad.AdLoader;
import com.LorreLio.potobase.utils.ad.AdUtil;
import com.LorreLio.potobase.utils.ad.NativeAdLoader;
import com.LorreLio.potobase.utils.ad.PreloadAdLoader;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.List;

public class AdConfig {
    /**
     * Reads the save_experiment remote config string, tags the user with it, then loads exactly
     * one loader for the activity. Example: the value save_progress_lt_50 loads the saveAd loader,
     * and any other value loads the newSaveAd loader.
     */
    public static void showSaveExperimentAd(Activity activity) {
        String configName = FirebaseRemoteConfig.getInstance().getString("save_experiment");
        // The property is set before the branch, so it is recorded whichever loader ends up
        // chosen.
        FirebaseAnalytics.getInstance(activity).setUserProperty("SaveExperiment", configName);

        if ("save_progress_lt_50".equals(configName)) {
            getSaveAd().load(activity);
        } else {
            getNewSaveAd().load(activity);
        }
    }

    /**
     * Cached loader for the alternate save screen; stays null until getNewSaveAd first runs.
     */
    private static AdLoader newSaveAd;

    public static AdLoader getNewSaveAd() {
        if (newSaveAd == null) {
            // Both entries here render with the ad_native_newsaver layout, one entry per AdType.
            newSaveAd = new NativeAdLoader() {
                @Override
                protected void addAdItems(List<AdUtil.AdItem> list) {
                    AdUtil.AdItem ad = new AdUtil.AdItem("ff_native_ad_1_newsave", "YOUR_FACEBOOK_PLACEMENT_ID_NEWSAVE",
                            AdUtil.AdType.AD_TYPE_FACEBOOK, R.layout.ad_native_newsaver, 20, 0);
                    list.add(ad);

                    ad = new AdUtil.AdItem("mobvista_native_ad_1_newsave", "YOUR_MOBVISTA_UNIT_ID_NEWSAVE",
                            AdUtil.AdType.AD_TYPE_MOBVISTA, R.layout.ad_native_newsaver, 10, 0);
                    list.add(ad);
                }
            };
            // The placement name is set only at creation, so it stays fixed for the life of the
            // cached loader.
            newSaveAd.setPlacementName("newsave");
        }
        return newSaveAd;
    }

    private static PreloadAdLoader trackerAd;

    /**
     * Both tracker entries use different layouts: the fullscreen layout for the first and the
     * tracker layout for the second.
     */
    public static PreloadAdLoader getTrackerAd() {
        if (trackerAd == null) {
            trackerAd = new PreloadAdLoader() {
                @Override
                protected void addAdItems(List<AdUtil.AdItem> list) {
                    list.add(new AdUtil.AdItem("ff_native_ad_1_tracker",
                            "YOUR_FACEBOOK_PLACEMENT_ID_TRACKER", AdUtil.AdType.AD_TYPE_FACEBOOK,
                            R.layout.ad_native_fullscreen, 30, 0));
                    list.add(new AdUtil.AdItem("mobvista_native_ad_1_tracker", "YOUR_MOBVISTA_UNIT_ID_TRACKER",
                            AdUtil.AdType.AD_TYPE_MOBVISTA, R.layout.ad_native_tracker, 20, 0));
                }
            };
            trackerAd.setPlacementName("tracker");
        }
        return trackerAd;
    }

    private static PreloadAdLoader fullScreenAd;

    /**
     * Same shape as the tracker loader, except that both entries use the fullscreen layout.
     */
    public static PreloadAdLoader getFullScreenAd() {
        if (fullScreenAd == null) {
            fullScreenAd = new PreloadAdLoader() {
                @Override
                protected void addAdItems(List<AdUtil.AdItem> list) {
                    list.add(new AdUtil.AdItem("ff_native_ad_1_fullscreen",
                            "YOUR_FACEBOOK_PLACEMENT_ID_FULLSCREEN", AdUtil.AdType.AD_TYPE_FACEBOOK,
                            R.layout.ad_native_fullscreen, 30, 0));
                    list.add(new AdUtil.AdItem("mobvista_native_ad_1_fullscreen", "YOUR_MOBVISTA_UNIT_ID_FULLSCREEN",
                            AdUtil.AdType.AD_TYPE_MOBVISTA, R.layout.ad_native_fullscreen, 20, 0));
                }
            };
            fullScreenAd.setPlacementName("fullScreen");
        }
        return fullScreenAd;
    }

    private static AdLoader postDownloadAd;

    /**
     * Declared as AdLoader though built as a PreloadAdLoader, so callers see only the base type.
     * Both entries pass 1 as the last AdItem argument, where the other loaders pass 0.
     */
    public static AdLoader getPostDownloadAd() {
        if (postDownloadAd == null) {
            postDownloadAd = new PreloadAdLoader() {
                @Override
                protected void addAdItems(List<AdUtil.AdItem> list) {
                    list.add(new AdUtil.AdItem("ff_native_ad_1_postdown",
                            "YOUR_FACEBOOK_PLACEMENT_ID_POSTDOWN", AdUtil.AdType.AD_TYPE_FACEBOOK,
                            R.layout.ad_native_progress, 30, 1));
                    list.add(new AdUtil.AdItem("mobvista_native_ad_1_postdown", "YOUR_MOBVISTA_UNIT_ID_POSTDOWN",
                            AdUtil.AdType.AD_TYPE_MOBVISTA, R.layout.ad_native_progress, 20, 1));
                }
            };
            postDownloadAd.setPlacementName("postdownload");
        }
        return postDownloadAd;
    }

    private static NativeAdLoader exitAd;

    /**
     * Built as a NativeAdLoader rather than a preload loader, and the getter returns that concrete
     * type.
     */
    public static NativeAdLoader getExitAd() {
        if (exitAd == null) {
            exitAd = new NativeAdLoader() {
                @Override
                protected void addAdItems(List<AdUtil.AdItem> list) {
                    list.add(new AdUtil.AdItem("ff_native_ad_1_exit",
                            "YOUR_FACEBOOK_PLACEMENT_ID_EXIT", AdUtil.AdType.AD_TYPE_FACEBOOK,
                            R.layout.ad_native_exit, 30, 0));
                    list.add(new AdUtil.AdItem("mobvista_native_ad_1_exit", "YOUR_MOBVISTA_UNIT_ID_EXIT",
                            AdUtil.AdType.AD_TYPE_MOBVISTA, R.layout.ad_native_exit, 20, 0));
                }
            };
            exitAd.setPlacementName("exit");
        }
        return exitAd;
    }

    private static AdLoader saveAd;

    /**
     * Loader chosen by showSaveExperimentAd for the save_progress_lt_50 group; both entries use
     * the progress saver layout.
     */
    public static AdLoader getSaveAd() {
        if (saveAd == null) {
            saveAd = new PreloadAdLoader() {
                @Override
                protected void addAdItems(List<AdUtil.AdItem> list) {
                    list.add(new AdUtil.AdItem("ff_native_ad_1_save",
                            "YOUR_FACEBOOK_PLACEMENT_ID_SAVE", AdUtil.AdType.AD_TYPE_FACEBOOK,
                            R.layout.ad_native_progress_saver, 30, 0));
                    list.add(new AdUtil.AdItem("mobvista_native_ad_1_save", "YOUR_MOBVISTA_UNIT_ID_SAVE",
                            AdUtil.AdType.AD_TYPE_MOBVISTA, R.layout.ad_native_progress_saver, 20, 0));
                }
            };
            saveAd.setPlacementName("save");
        }
        return saveAd;
    }

    private static AdLoader gifboxHomeAd;

    /**
     * Home-screen loader; both entries share the ad_native_home4 layout.
     */
    public static AdLoader getGifboxHomeAd() {
        if (gifboxHomeAd == null) {
            gifboxHomeAd = new PreloadAdLoader() {
                @Override
                protected void addAdItems(List<AdUtil.AdItem> list) {
                    list.add(new AdUtil.AdItem("ff_native_ad_1_home",
                            "YOUR_FACEBOOK_PLACEMENT_ID_HOME", AdUtil.AdType.AD_TYPE_FACEBOOK,
                            R.layout.ad_native_home4, 30, 0));
                    list.add(new AdUtil.AdItem("mobvista_native_ad_1_home",
                            "YOUR_MOBVISTA_UNIT_ID_HOME", AdUtil.AdType.AD_TYPE_MOBVISTA, R.layout.ad_native_home4, 20, 0));
                }
            };
            gifboxHomeAd.setPlacementName("gifbox_home");
        }
        return gifboxHomeAd;
    }

    private static NativeAdLoader chargeScreenAd;

    /**
     * Unlike the other loaders, this one's list gets a single AdItem, so it has only one AdType.
     */
    public static NativeAdLoader getChargeScreenAd() {
        if (chargeScreenAd == null) {
            chargeScreenAd = new NativeAdLoader() {
                @Override
                protected void addAdItems(List<AdUtil.AdItem> list) {
                    list.add(new AdUtil.AdItem("mobvista_native_ad_1_chargescreen",
                            "YOUR_MOBVISTA_UNIT_ID_CHARGESCREEN", AdUtil.AdType.AD_TYPE_MOBVISTA, R.layout.ad_native_screen, 20, 0));
                }
            };
            chargeScreenAd.setPlacementName("chargeScreen");
        }
        return chargeScreenAd;
    }
}
