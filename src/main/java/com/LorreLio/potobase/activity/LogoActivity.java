/*
 * Splash screen that waits on several conditions before opening HomeActivity: a minimum-delay
 * runnable, initialization on a worker thread and, from the second launch on, a loaded ad or a
 * timeout. Each condition sets its flag and calls tryProceed, which navigates only when all of
 * them hold; goToHome prevents a second navigation. Loading also fetches the home config, updates
 * the version and counter entries in the "setting" preferences, and syncs the stored downloaded
 * poster ids with the server. The static paused flag lets the ad-close listener tell whether the
 * splash was in the background.
 */
package com.LorreLio.potobase.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtil;
import com.LorreLio.potobase.config.HomeConfigCache;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.event.SplashAdClosedEvent;
import com.LorreLio.potobase.home.view.activity.HomeActivity;
import com.LorreLio.potobase.home.viewmodel.HomeConfigEntity;
import com.LorreLio.potobase.postcard2.model.PostCardDownloadEntity;
import com.LorreLio.potobase.postcard2.model.PostTagUtils;
import com.LorreLio.potobase.postcard2.viewmodel.PostApi;
import com.LorreLio.potobase.service.MediaUpdateService;
import com.LorreLio.potobase.utils.AppInfoUtil;
import com.LorreLio.potobase.utils.ad.AdUtil;
import com.LorreLio.potobase.utils.apimanager.RESTfulFactory;
import com.LorreLio.potobase.utils.billing.BillingManager;
import com.LorreLio.potobase.utils.bitmap.BitmapSaver;
import com.LorreLio.potobase.utils.network.NetworkManager;
import com.LorreLio.potobase.utils.newsvg.SvgLoader;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LogoActivity extends BaseActivity {
    /**
     * Set once, inside goToHome, so home is started only one time.
     */
    boolean navigated;
    private TextView logText;
    private View button;
    /**
     * Set by the worker thread after all three inits have returned.
     */
    private boolean configLoaded;
    private boolean minDelayElapsed;

    /**
     * Kept so releaseAdListener clears AdUtil's listener only while it is still this one.
     */
    private AdUtil.AdListener adCallback;
    private final String downloadedTag = "Downloaded";
    private boolean timeoutElapsed = false;
    private boolean adLoaded = false;

    /**
     * Posted from every onResume and removed once tryProceed passes.
     */
    private Runnable minDelayRunnable = new Runnable() {
        @Override
        public void run() {
            minDelayElapsed = true;
            tryProceed();
        }
    };
    /**
     * Posted from onResume only while the ad gate is still closed, and removed when the ad loads.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            timeoutElapsed = true;
            tryProceed();
        }
    };

    @Override
    protected void bindViews() {
        setContentView(R.layout.activity_logo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The home config request is started before super.onCreate, so it begins before the views
        // are bound.
        this.loadHomeConfig();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupViews() {
        logText = this.findViewCompat(R.id.logtext);
        button = this.findViewCompat(R.id.btn);
        button.setVisibility(View.GONE);
        logText.setVisibility(View.GONE);
    }

    /**
     * Static, so the ad-close listener can read it after this splash instance is gone.
     */
    public static boolean paused;

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onDestroy() {
        releaseAdListener();
        // The close listener outlives the splash only while home is to show the ad.
        if (!HomeActivity.showAdOnResume) {
            AdUtil.getInstance().setAdCloseListener(null);
        }

        super.onDestroy();
    }

    private void releaseAdListener() {
        // Compared with equals, so a listener set by another screen is left in place.
        if (AdUtil.getInstance().getAdListener() != null && AdUtil.getInstance().getAdListener().equals(adCallback)) {
            AdUtil.getInstance().setAdListener(activity, null);
        }
    }


    @Override
    protected void loadData() {
        // True only after an earlier run stored "firsthome"; on the first launch the gate is off
        // and the splash does not wait for an ad.
        adGateActive = ResourceUtil.getSharedPreferences2("setting").getBoolean("firsthome", false);
        if (adGateActive) {
            // An ad that is already ready satisfies the gate at once, so no listener or load is
            // set up.
            if (AdUtil.getInstance().isAdReady(false)) {
                adLoaded = true;
            }

            if (!canProceed()) {
                adCallback = new AdUtil.AdListener() {


                    @Override
                    public void onAdRequested() {
                        // ignore listener
                    }

                    @Override
                    public void onAdLoaded() {
                        // A loaded ad cancels the timeout and detaches this listener before trying
                        // to proceed.
                        adLoaded = true;
                        handler.removeCallbacks(timeoutRunnable);
                        releaseAdListener();
                        tryProceed();
                    }

                    @Override
                    public void onAdFailed() {
                        // ignore listener
                    }
                };
                AdUtil.getInstance().setAdListener(activity, adCallback);
                AdUtil.getInstance().setAdCloseListener(new AdUtil.AdCloseListener() {
                    @Override
                    public void onAdClosed() {
                        // The listener is one-shot and removes itself when the ad closes.
                        AdUtil.getInstance().setAdCloseListener(null);
                        // If the splash is paused when the ad closes, a SplashAdClosedEvent is posted on
                        // the primary bus.
                        if (paused) {
                            EventBus.getPrimaryBus().post(new SplashAdClosedEvent());
                        }
                    }
                });
                AdUtil.getInstance().loadAd(this);
            }
        }
        NetworkManager.getInstance().init();

        // Init runs off the main thread. Because tryProceed is reached from this thread too,
        // tryProceed and goToHome are synchronized, so the later of the two sees both flags.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {

                String devCountry;
                try {
                    devCountry = Locale.US.getCountry().toLowerCase();
                } catch (Exception e) {
                    e.printStackTrace();
                    devCountry = "us";
                }
                if (PotoApplication.isDebugMode()) {
                    Log.d("ccountry", getCountryCode());
                }
                // Debug mode turns on only when the detected country is "us". A null country leaves
                // it off.
                PotoApplication.setDebugMode(devCountry.equals(getCountryCode()));


                boolean permission;

                // Below Android M, permissions are granted at install, so read access is taken as
                // given.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    permission = true;
                } else {
                    permission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                }

                if (permission) {
                    MediaUpdateService.start(activity, true);
                }
                SvgLoader.getInstance().init();
                BitmapSaver.getInstance().init();
                BillingManager.getInstance().init();
                configLoaded = true;
                tryProceed();
            }
        });
        t.start();
        SharedPreferences settings = ResourceUtil.getSharedPreferences2("setting");
        int storedVersion = settings.getInt("version", -1);
        int versionCode = AppInfoUtil.getVersionCode(activity);
        // On first install (stored -1) or an upgrade, the two "bsc" flags are reset and the
        // checker starts at 1; otherwise the checker counts launches, for example 3 becomes 4.
        if (storedVersion < versionCode) {
            settings.edit().putInt("version", versionCode)
                    .putBoolean("bsc_first", false)
                    .putBoolean("bsc_second", false)
                    .putInt("battery_screen_checker", 1).apply();
        } else {
            int screenChecker = settings.getInt("battery_screen_checker",0);
            screenChecker++;
            settings.edit().putInt("battery_screen_checker",screenChecker).apply();
        }


        syncDownloadedIds();
    }

    /**
     * Tries the network country (skipped on CDMA phones), then the SIM country, then the first
     * locale's country; the first two count only when exactly two characters long. For example, an
     * empty network value and a SIM value of "DE" give "de".
     */
    private String getCountryCode() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        String country = null;
        int phoneType = tm.getPhoneType();

        if (phoneType != TelephonyManager.PHONE_TYPE_CDMA) {
            country = tm.getNetworkCountryIso();

        }
        if (country == null || country.length() != 2) {

            country = tm.getSimCountryIso();

        }
        if (country == null || country.length() != 2) {
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = getResources().getConfiguration().locale;
            }
            if (locale != null && locale.getCountry() != null) {
                country = locale.getCountry().toLowerCase(Locale.US);
            }else{
                country = null;
            }
        } else {
            country = country.toLowerCase(Locale.US);
        }
        return country;
    }

    private void syncDownloadedIds() {
        PostApi api = RESTfulFactory.getInstance().create(PostApi.class);
        final String downloadedIds = PostTagUtils.get(downloadedTag, false);
        Log.e("msc", "s = " + downloadedIds);
        // No request is made when the stored value is the literal empty list "{ids:[]}".
        if (!downloadedIds.equals("{ids:[]}")) {
            RESTfulFactory.handleJsonRequest(api.queryDownloaded(downloadedIds))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<PostCardDownloadEntity>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("msc", "onError");
                            e.printStackTrace();

                        }

                        @Override
                        public void onNext(List<PostCardDownloadEntity> responseBodyEntity) {
                            handleResponse(responseBodyEntity);
                        }

                        public void handleResponse(List<PostCardDownloadEntity> body) {

                            List<Integer> result = new ArrayList<>();
                            for (PostCardDownloadEntity e : body) {
                                Log.e("msc", "id = " + e.id + "  isDelete = " + e.deleted + "\n");
                                // Only entries whose deleted field is "0" survive; for example, id
                                // 5 with "0" and id 7 with "1" leave [5], which then replaces the
                                // stored set.
                                if (e.deleted.equals("0")) {
                                    result.add(Integer.valueOf(e.id));
                                }
                            }
                            PostTagUtils.update(downloadedTag, result);
                            if (PotoApplication.isDebugMode()) {
                                Log.e("msc", "s = " + PostTagUtils.get(downloadedTag, false));
                            }
                        }
                    });
        }
    }

    /**
     * Defaults to true until loadData reads the stored "firsthome" flag.
     */
    private boolean adGateActive = true;

    /**
     * Synchronized with tryProceed, so calls from the worker thread and the main thread cannot
     * both pass the navigated check.
     */
    private synchronized void goToHome() {
        if (!navigated) {
            navigated = true;
            Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    }

    private void loadHomeConfig() {
        // Loads "home.json" on the io scheduler; only a response with code 1 replaces
        // HomeConfigCache.entities with the "config" array under "data". Errors and other codes
        // leave the cache as it was.
        BitmapSaver.JsonRequest request = new BitmapSaver.JsonRequest("home.json");
        request.subscribeOn(Schedulers.io()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                handleResponse(jsonObject);
            }

            public void handleResponse(JSONObject o) {
                try {
                    if (o != null && o.getInt("code") == 1) {
                        JSONObject object = (JSONObject) o.get("data");
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<HomeConfigEntity>>() {
                        }
                                .getType();
                        HomeConfigCache.entities = gson.fromJson(object.get("config").toString(), type);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private boolean canProceed() {
        // The gate is open when an ad has loaded, the timeout has passed, or the gate is inactive.
        return adLoaded || timeoutElapsed || !adGateActive;
    }

    private synchronized void tryProceed() {
        if (canProceed() && minDelayElapsed && configLoaded) {
            handler.removeCallbacks(minDelayRunnable);
            // With an active gate and a loaded ad, home is told to show the ad on resume unless
            // the user has purchased or the splash is paused; in every other case "firsthome" is
            // stored, which turns the gate on for the next launch.
            if (adGateActive && adLoaded) {
                if (!BillingManager.getInstance().isPurchased() && !paused) {
                    HomeActivity.showAdOnResume = true;
                }
            } else {
                ResourceUtil.getSharedPreferences2("setting").edit().putBoolean("firsthome", true).apply();
            }
            goToHome();
        }
    }

    /**
     * Left empty, so the base class's ad step does nothing on the splash.
     */
    @Override
    protected void maybeShowAd() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;

        // Each resume reposts the runnables, removing earlier copies first so they do not stack.
        if (!isFinishing()) {
            try {
                handler.removeCallbacks(minDelayRunnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.postDelayed(minDelayRunnable, 0);

            if (!canProceed()) {
                try {
                    handler.removeCallbacks(timeoutRunnable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.postDelayed(timeoutRunnable, 0);
            }
        }

        try {
            // Requests the Firebase instance token; any exception is caught and logged.
            FirebaseInstanceId.getInstance().getToken();
            Log.d(getClass().getName(), "Refreshed token");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
