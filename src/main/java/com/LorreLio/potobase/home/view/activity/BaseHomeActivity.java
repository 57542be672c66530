/*
 * Runs the shared home screen: it finds views, routes feature buttons to deep links behind
 * permission checks, keeps the store row in sync with store and download events, opens the target
 * of a pending push message, opens an ad screen shortly after resume, and puts a prompt in front
 * of exit. setupViews collects views through subclass hooks; loadData then builds the
 * HomeViewModel that refreshStoreItem, reloadHomeData and the download handler all read, so
 * loadData must run before any of them. The store subscription lasts from loadData to onDestroy,
 * while the download subscription lasts from onStart to onStop. Static fields and HomeConfigCache
 * carry ad timing across instances.
 */
package com.LorreLio.potobase.home.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.LorreLio.cthulhu.AdHomeScreenActivity;
import com.LorreLio.cthulhu.chargescreen.BatteryReceiver;
import com.LorreLio.cthulhu.chargescreen.ChargeMonitorDialog;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.AdExitActivity;
import com.LorreLio.potobase.base.ActivityStack;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtil;
import com.LorreLio.potobase.config.HomeConfigCache;
import com.LorreLio.potobase.home.viewmodel.HomeLoadingFinishEvent;
import com.LorreLio.potobase.home.viewmodel.HomeRefreshEvent;
import com.LorreLio.potobase.home.viewmodel.HomeViewModel;
import com.LorreLio.potobase.postcard2.view.PostcardPreviewActivity;
import com.LorreLio.potobase.postcard2.view.PosterEditActivity;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModel;
import com.LorreLio.potobase.service.MediaUpdateService;
import com.LorreLio.potobase.shop.data.StoreManager;
import com.LorreLio.potobase.shop.view.StoreMainListItemView;
import com.LorreLio.potobase.utils.AnalyticsTracker;
import com.LorreLio.potobase.utils.DeepLinkRouter;
import com.LorreLio.potobase.utils.StringUtils;
import com.LorreLio.potobase.utils.ad.AdUtil;
import com.LorreLio.potobase.utils.click.ClickListener;
import com.LorreLio.potobase.utils.download.DownloadEventBus;
import com.LorreLio.potobase.utils.permission.PermissionCallback;
import com.LorreLio.potobase.widget.OnScrollListView;
import com.squareup.otto.Subscribe;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;

import rx.Subscription;
import rx.Subscriber;

/**
 * Base for home screens. setupViews and loadData are final; subclasses supply views through
 * findViews and findBannerViews, and wiring through bindClickListeners and onAfterBind.
 */
public abstract class BaseHomeActivity extends BaseActivity implements OnScrollListView.OnScrollListListener {
    String tag = "baseHome";

    /**
     * Subclasses fill these in findViews; bindClickListeners skips any left null.
     */
    protected StoreMainListItemView storeItemView;
    protected RelativeLayout bannerLayout;
    protected View plusButton;
    protected View selfieButton;
    protected View collageButton;
    protected View editorButton;
    protected View posterButton;
    protected View storeButton;

    private HomeViewModel viewModel;
    /**
     * storeSubscription lasts from loadData to onDestroy and eventSubscription from onStart to
     * onStop; each is unsubscribed only if it is still active.
     */
    private Subscription storeSubscription;
    private Subscription eventSubscription;
    /**
     * Overrides must call super, because giftBoxView is looked up only here and loadData later
     * hands it to onGiftBoxReady.
     */
    @CallSuper
    protected void findViews() {
        giftBoxView = findViewCompat(R.id.img_giftbox);
    }

    private View giftBoxView;

    /**
     * Called from loadData after onAfterBind with the gift box view stored by findViews; empty by
     * default.
     */
    protected void onGiftBoxReady(View giftBox) {

    }

    /**
     * Run by setupViews right after findViews, so views found there are already assigned.
     */
    protected  void findBannerViews() {

    }

    /**
     * Each button gets a listener only when it is non-null, and the store row is initialised
     * before its see-all listener is set. Feature buttons log an event and pass a numeric id to
     * openFeature, while store and plus route directly.
     */
    @CallSuper
    protected void bindClickListeners() {
        if (null != storeItemView) {
            storeItemView.init();
            storeItemView.setSeeAllListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both store entry points log the same event name with pos set to home before
                    // routing to the store.
                    Bundle params = new Bundle();
                    params.putString("pos", "home");
                    AnalyticsTracker.getInstance(BaseHomeActivity.this).logEvent("IAP_STROE", params);
                    DeepLinkRouter.route(activity, Uri.parse(DeepLinkRouter.storeUrl()), null);
                }
            });
        }

        if (null != plusButton) {
            plusButton.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    DeepLinkRouter.route(activity, Uri.parse(DeepLinkRouter.plusEntryUrl()), null);
                }
            });
        }

        if (null != selfieButton) {
            selfieButton.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    AnalyticsTracker.getInstance(BaseHomeActivity.this).logEvent("IAP_SELFIE");
                    openFeature(1);

                }
            });
        }

        if (null != collageButton) {
            collageButton.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    AnalyticsTracker.getInstance(BaseHomeActivity.this).logEvent("IAP_COLLAGE");
                    openFeature(2);

                }
            });
        }

        if (null != editorButton) {
            editorButton.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    AnalyticsTracker.getInstance(BaseHomeActivity.this).logEvent("IAP_EDITOR");
                    openFeature(3);
                }
            });
        }

        if (null != posterButton) {
            posterButton.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    AnalyticsTracker.getInstance(BaseHomeActivity.this).logEvent("IAP_POSTER");
                    openFeature(4);
                }
            });
        }

        if (null != storeButton) {
            storeButton.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    Bundle params = new Bundle();
                    params.putString("pos", "home");
                    AnalyticsTracker.getInstance(BaseHomeActivity.this).logEvent("IAP_STROE", params);
                    DeepLinkRouter.route(activity, Uri.parse(DeepLinkRouter.storeUrl()), null);
                }
            });
        }

        if (null != bannerLayout) {
            bannerLayout.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                }
            });

        }
    }

    /**
     * Final, so findViews always runs before findBannerViews.
     */
    @Override
    protected final void setupViews() {
        findViews();
        findBannerViews();
    }

    /**
     * Empty default for the scroll listener; subclasses override it to react to scrollY.
     */
    @Override
    public void onScroll(int scrollY) {

    }

    /**
     * Runs in loadData right after bindClickListeners and before onGiftBoxReady; empty by default.
     */
    protected void onAfterBind() {

    }
    /**
     * Order matters: the view model must exist before the store callbacks and reloadHomeData use
     * it, and clicks are bound before the hooks run.
     */
    @Override
    protected final void loadData() {
        viewModel = new HomeViewModel();
        bindClickListeners();
        onAfterBind();
        onGiftBoxReady(giftBoxView);
        // Stays subscribed until onDestroy, so store changes redraw the row even while the screen
        // is stopped.
        storeSubscription = StoreManager.getInstance().subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Object o) {
                handleState((StoreManager.StoreState) o);
            }

            // A state that carries an error is dropped without a redraw.
            private void handleState(StoreManager.StoreState state) {
                if (state.error != null) {
                    return;
                }
                refreshStoreItem();
            }
        });
        // Clears needsRefresh, so a following onResume skips a second reload unless onPause ran in
        // between.
        reloadHomeData();
        // 处理缓存的跳转参数
        if(PotoApplication.pendingCount>0 && PotoApplication.pushMessages.containsKey(PotoApplication.pendingCount)) {
            // Only the entry keyed by the current pendingCount is used, and only when pendingCount
            // is positive.
            HashMap<String, String> hashMap = PotoApplication.pushMessages.get(PotoApplication.pendingCount);
            Set<String> keys = hashMap.keySet();
            // Only the key action triggers anything; id is read through hashMap.get when an action
            // needs it.
            for (String key : keys) {
                String action = hashMap.get(key);
                String id;
                Log.e("msc", "action");
                if(key.equals("action")) {
                    // For material, store, posterList and plus, a successful route clears every
                    // pending message, so later home screens do not repeat it. If the id or the
                    // URL is empty, nothing is routed and the entry stays for the next loadData.
                    if(action.equals("material")) {
                        id = hashMap.get("id");
                        Log.e("msc", "id = " + id);
                        if (id != null && !id.equals("")) {
                            String url = DeepLinkRouter.storeDetailUrl(null, id);
                            Log.e("msc", "action = " + action);
                            if (url != null && !url.equals("")) {
                                DeepLinkRouter.route(activity, Uri.parse(url), null);
                                PotoApplication.pushMessages.clear();
                            }
                        }
                    }
                    else if(action.equals("store")) {
                        String url = DeepLinkRouter.storeUrl();
                        Log.e("msc", "action = " + action);
                        if(url!=null && !url.equals("")) {
                            DeepLinkRouter.route(activity, Uri.parse(url), null);
                            PotoApplication.pushMessages.clear();
                        }
                    }
                    else if(action.equals("posterList")) {
                        String url = DeepLinkRouter.posterUrl();
                        Log.e("msc", "action = " + action);
                        if(url!=null && !url.equals("")) {
                            DeepLinkRouter.route(activity, Uri.parse(url), null);
                            PotoApplication.pushMessages.clear();
                        }
                    }
                    else if(action.equals("posterDetail")) {
                        id = hashMap.get("id");
                        Log.e("msc", "id = " + id);
                        if(id!=null && !id.equals("")) {
                            PostcardListViewModel viewModel = new PostcardListViewModel();
                            viewModel.setCurrentId(Integer.parseInt(id));
                            // When currentTemplateIsExists reports true the poster editor opens;
                            // otherwise the preview opens.
                            if(viewModel.currentTemplateIsExists()) {
                                PosterEditActivity.start(this, viewModel, null);
                            }
                            else {
                                PostcardPreviewActivity.start2(this, viewModel, null);
                            }
                            // The preview and its download still read this entry, so only its
                            // action goes: no later home jumps to the poster again.
                            hashMap.remove("action");
                            // Leaving the loop right after removing from hashMap keeps its key-set
                            // iterator from advancing past a modification, which HashMap would
                            // report with ConcurrentModificationException.
                            break;
                        }
                    }
                    else if(action.equals("plus")) {
                        String url = DeepLinkRouter.plusUrl();
                        Log.e("msc", "action = " + action);
                        if(url!=null && !url.equals("")) {
                            DeepLinkRouter.route(activity, Uri.parse(url), null);
                            PotoApplication.pushMessages.clear();
                        }
                    }
                }
            }
        }


    }

    /**
     * Redraws the store row from the view model; a layout without the row makes this a no-op.
     */
    public void refreshStoreItem() {
        if (storeItemView != null) {
            storeItemView.setContent(viewModel);
        }
    }

    /**
     * Otto bus handler; the redraw is posted through postRunnable instead of running inside the
     * event callback.
     */
    @Subscribe
    public void updateLayout(HomeRefreshEvent event) {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                refreshStoreItem();
            }
        });
    }

    @Subscribe
    public void onLoadingFinish(HomeLoadingFinishEvent event) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subscribed on every onStart and dropped in onStop, so download results arrive only
        // between the two.
        eventSubscription = DownloadEventBus.getInstance().subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Object o) {
                handleEvent((DownloadEventBus.EventMessage) o);
            }

            private void handleEvent(DownloadEventBus.EventMessage message) {
                // A message with an error or an empty path changes nothing.
                if (message.error != null || StringUtils.isEmpty(message.path)) {
                    return;
                }
                // This local shadows the needsRefresh field; it only decides whether the store row
                // is redrawn after the view model records the finished download.
                boolean needsRefresh = viewModel.updateDownloaded(message.id, message.path);
                if (needsRefresh) {
                    refreshStoreItem();
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (eventSubscription != null && !eventSubscription.isUnsubscribed()) {
            eventSubscription.unsubscribe();
        }
    }

    /**
     * HomeConfigCache.adInterval is used as an interval in milliseconds since the last ad. A value of
     * zero or less is replaced by getAdInterval. If it is still 0, the ad is eligible on every
     * resume.
     */
    protected void showAdIfNeeded() {
        if (showAdOnResume) {
            if (HomeConfigCache.adInterval <= 0) {
                HomeConfigCache.adInterval = getAdInterval();
            }
            // Example: with adInterval 60000 and the last ad stamped at T, another ad qualifies
            // only once the time reaches T + 60000. After finish resets timestamp to 0, the check
            // passes at once.
            if (0 == HomeConfigCache.adInterval || System.currentTimeMillis() - HomeConfigCache.timestamp >= HomeConfigCache.adInterval) {
                // Aims for 1500 ms after onCreate. Resuming 400 ms after creation gives a delay of
                // 1100; resuming 2000 ms after gives -500, which is replaced by 1000.
                long delay = 1500 - (System.currentTimeMillis() - createTime);
                handler.postDelayed(showAdTask, delay > 0 ? (int) delay : 1000);
            }
        }
    }

    /**
     * True until reloadHomeData runs and set again in onPause, so each return to this screen
     * reloads the home data once.
     */
    private boolean needsRefresh = true;

    @Override
    protected void onResume() {
        super.onResume();
        getTracker().logEvent("Dis_Home");
        showAdIfNeeded();
        if (needsRefresh) {
            reloadHomeData();
        }
    }


    /**
     * Rechecked when it fires: the session must have started, an ad must be ready and a home
     * screen must still be on top, so leaving during the delay shows nothing. Showing an ad clears
     * showAdOnResume and stamps the time the interval is measured from.
     */
    private Runnable showAdTask = new Runnable() {
        @Override
        public void run() {
            if (PotoApplication.sessionStarted && AdUtil.getInstance().isAdReady() && ActivityStack.getInstance().top() instanceof BaseHomeActivity) {
                showAdOnResume = false;
                HomeConfigCache.timestamp = System.currentTimeMillis();
                AdHomeScreenActivity.start(activity);
            }
        }
    };

    @Override
    protected void onPause() {
        // Drops a pending ad task so it cannot fire after the screen is left.
        handler.removeCallbacks(showAdTask);
        needsRefresh = true;
        super.onPause();
    }

    /**
     * Reads viewModel, so it must not run before loadData.
     */
    protected void reloadHomeData() {
        viewModel.refresh();
        needsRefresh = false;
    }

    /**
     * Ids: 1 selfie, 2 collage, 3 enhance, 4 poster. Poster routes at once; the others first need
     * read access to external storage, and selfie also needs the camera.
     */
    protected void openFeature(final int feature) {
        if (feature == 4) {
            DeepLinkRouter.route(activity, Uri.parse(DeepLinkRouter.posterUrl()), null);
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        }
        permissionHelper.request(new PermissionCallback("android.permission.READ_EXTERNAL_STORAGE") {
            @Override
            protected void onGranted() {
                // Starts MediaUpdateService as soon as storage access is granted, before any
                // route.
                MediaUpdateService.start(activity, true);
                String featureUrl = "";
                switch (feature) {
                    case 1:
                        featureUrl = DeepLinkRouter.selfieUrl();
                        break;
                    case 2:
                        featureUrl = DeepLinkRouter.collageUrl();
                        break;
                    case 3:
                        featureUrl = DeepLinkRouter.enhanceUrl();
                        break;
                    case 4:
                        featureUrl = DeepLinkRouter.posterUrl();
                        break;
                }
                if (feature == 1) {
                    // Selfie routes only after a second grant, for the camera; a camera denial
                    // does nothing and shows no toast.
                    permissionHelper.request(new PermissionCallback("android.permission.CAMERA") {
                        @Override
                        protected void onGranted() {
                            DeepLinkRouter.route(activity, Uri.parse(DeepLinkRouter.selfieUrl()), null);
                        }

                        @Override
                        protected void onDenied() {

                        }
                    });
                } else
                    DeepLinkRouter.route(activity, Uri.parse(featureUrl), null);

            }

            @Override
            protected void onDenied() {
                showToast(getString(R.string.no_permission));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (storeSubscription != null && !storeSubscription.isUnsubscribed()) {
            storeSubscription.unsubscribe();
        }
    }

    /**
     * Allows the charge monitor at most once per stored day-of-month value, and only while
     * BatteryReceiver is not enabled. Example: with stored day 5, bsc_first set and today the 5th,
     * the result is false; on the 6th it is true if the receiver is off, and 6 is stored. The
     * default day of 0 never matches, so the first check always reaches the receiver test. Only
     * the day number is kept, so the 5th of a later month counts as the same day.
     */
    private boolean shouldShowExitAd() {
        SharedPreferences pref = ResourceUtil.getSharedPreferences2("setting");
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        boolean available = today != pref.getInt("bsc_last_time", 0);
        if (!available && pref.getBoolean("bsc_first", false)) {
            available = false;
        } else {
            available = !BatteryReceiver.isEnabled();
            if (available) {
                pref.edit().putBoolean("bsc_first", true).apply();
                pref.edit().putInt("bsc_last_time", today).apply();
            }
        }
        return available;
    }
    /**
     * Marks the prompt as shown, so later back presses use the double-press exit; its result
     * returns under the same request code as the exit ad's.
     */
    private void showChargeMonitor() {
        exitPromptShown = true;
        Intent intent = new Intent(activity, ChargeMonitorDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, AdExitActivity.REQUEST_CODE);
    }

    /**
     * Any touch resets the back-press clock, so the two exiting presses must come with no touch in
     * between.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        lastBackPressTime = 0;
        return super.dispatchTouchEvent(ev);
    }

    private boolean exitPromptShown;

    /**
     * Shared by every home instance: showAdIfNeeded does nothing while it is false, and showAdTask
     * clears it after showing an ad.
     */
    static public boolean showAdOnResume = false;
    static public boolean isFirstRun = true;
    /**
     * Set in onCreate; showAdIfNeeded measures its 1500 ms target from it.
     */
    protected long createTime;

    /**
     * Resetting timestamp to 0 lets the next home screen's interval check pass at once; the
     * pending ad task and the ad close listener are dropped too.
     */
    @Override
    public void finish() {
        HomeConfigCache.timestamp = 0;
        handler.removeCallbacks(showAdTask);
        AdUtil.getInstance().setAdCloseListener(null);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createTime = System.currentTimeMillis();
    }
    private long lastBackPressTime = 0;

    /**
     * Once the charge monitor has been shown, a first press, or a press more than 8 seconds after
     * the last, only shows a toast and starts the window. A second press within 8 seconds
     * finishes: a press at t and another at t+3 s with no touch between exits. Before that, back
     * opens the charge monitor or the exit ad screen.
     */
    @Override
    public void onBackPressed() {
        if (exitPromptShown) {
            if (System.currentTimeMillis() - lastBackPressTime > 8 * 1000) {
                lastBackPressTime = System.currentTimeMillis();
                Toast.makeText(this, getResources().getString(R.string.exit_toast), Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }
        } else {
            if (shouldShowExitAd()) {
                showChargeMonitor();
            } else {
                startActivityForResult(new Intent(activity, AdExitActivity.class), AdExitActivity.REQUEST_CODE);
            }
        }
    }

    /**
     * Either prompt ends the activity only when it returns RESULT_EXIT under
     * AdExitActivity.REQUEST_CODE; any other result keeps the home screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (AdExitActivity.REQUEST_CODE == requestCode && AdExitActivity.RESULT_EXIT == resultCode) {
            finish();
        }
    }

}
