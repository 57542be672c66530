/*
 * Application class that prepares the process in onCreate. It registers itself on both event
 * buses, then initializes Firebase, logging, the Facebook SDK, remote config, Realm's default
 * configuration and the ad utility. Its static fields hold cross-activity state that
 * MainBaseActivity reads and writes, such as the session flag and the resumed activity. Bus
 * subscribers hand billing events to the billing manager and forward ad events for reporting. It
 * also derives a device UUID that persists across launches.
 */
package com.LorreLio.potobase.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.somehui.serialization.entity.SeriLibraryModule;

import com.LorreLio.potobase.config.HomeConfigCache;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.utils.AppSetup;
import com.LorreLio.potobase.utils.ad.AdEvent;
import com.LorreLio.potobase.utils.ad.AdUtil;
import com.LorreLio.potobase.utils.billing.BillingErrorEvent;
import com.LorreLio.potobase.utils.billing.BillingManager;
import com.LorreLio.potobase.utils.billing.BillingPurchaseEvent;
import com.LorreLio.potobase.utils.device.memory.MemoryUtil;
import com.LorreLio.potobase.utils.in_app_billing.util.IabHelper;
import com.LorreLio.potobase.utils.migration.RealmMigration;
import com.alphamobi.extendlibrary.ExtendConfig;
import com.caverock.androidsvg.SVGLibraryModule;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.ads.AdSettings;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.orhanobut.logger.Logger;
import com.squareup.otto.Subscribe;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.UUID;

public class PotoApplication extends MultiDexApplication {

	public static boolean isForeground = false;
	public static PotoApplication instance;

	private static boolean debugOverride;

	/**
	 * Set on the first resume of a session and cleared when a stop finds the app in the
	 * background, both in MainBaseActivity.
	 */
	public static boolean sessionStarted = false;
	public static int pendingCount = 0;
	public static HashMap<Integer, HashMap<String, String>> pushMessages = new HashMap<>();
	
	/**
	 * Set on resume and cleared on pause by MainBaseActivity; onAdEvent reports against it when
	 * non-null.
	 */
	public static Context currentActivity;

	public static void setDebugMode(boolean debug) {
		PotoApplication.debugOverride = debug;
	}

	/**
	 * Returns false on every call, so each isDebugMode branch in these files is skipped.
	 */
	public static boolean isDebugMode() {
		Log.d("PotoApplication","current is debug mode");
		return false;
	}

	public static boolean hasEnoughMemory() {
		return MemoryUtil.getAvailableMemory(ResourceUtil.getAppContext(), 1.0f) > 10 * 6815744;
	}

	public static boolean isLegacyDevice() {
		// True below API 18 (JELLY_BEAN_MR2), or when hasEnoughMemory is false.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 || !hasEnoughMemory();
	}

	public Realm getRealm() {
		// Opens a Realm on a separate file, thebackup2.realm, limited to the two library modules
		// and independent of the default configuration. Each call returns a new instance that the
		// caller must close.
		return Realm.getInstance(new RealmConfiguration.Builder()
				.name("thebackup2.realm")
				.modules(new SeriLibraryModule(), new SVGLibraryModule())
				.build());
	}

	@Subscribe
	public void onBillingPurchase(BillingPurchaseEvent event) {
		// Inventory is queried only when the billing manager has no helper; an async operation
		// already in progress is just printed.
		if (BillingManager.getInstance().getHelper() == null) {
			try {
				BillingManager.getInstance().queryInventory();
			} catch (IabHelper.IabAsyncInProgressException e1) {
				e1.printStackTrace();
			}
		}
	}

	@Subscribe
	public void onBillingError(BillingErrorEvent event) {
		try {
			// Any billing error disposes the billing manager; an exception while disposing is
			// printed and swallowed.
			BillingManager.getInstance().dispose();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Subscribe
	public void onAdEvent(AdEvent event) {
		if (currentActivity == null) {
			event.report(this);
		} else {
			event.report(currentActivity);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registered before the SDKs are initialized, so events posted during the rest of startup
		// already reach these subscribers.
		EventBus.getPrimaryBus().register(this);
		EventBus.getSecondaryBus().register(this);
		instance = this;
		FirebaseApp.initializeApp(this);
		// A zero timestamp makes the first maybeShowAd check in this process see a very large
		// elapsed time.
		HomeConfigCache.timestamp = 0L;
		initLogger();
		initFacebook();
		initRemoteConfig();

		if (isDebugMode()) {
			AdSettings.addTestDevice("54FBFE246BCD999B7AE264302F1991C5");
			AdSettings.addTestDevice("9475143ad61d9ecf0ed553c5290ff93f");
			AdSettings.addTestDevice("b34b97c8bd6d1e65344bcea3694d2c49");
			AdSettings.addTestDevice("edc169bccfb35b1e989bb7c1157cf4f4");
			AdSettings.addTestDevice("c49059f0fcf84e9aaf52dfa597ccc0ea");
			AdSettings.addTestDevice("381928a7677716aebdb22eec564ead6c");
			AdSettings.addTestDevice("5ff0d4f8ccc6595e1343fad7863e6cc5");
			AdSettings.addTestDevice("9f4adda68c5691804597699fdbc747d3");
			AdSettings.addTestDevice("a695f9d09a209261c32f93999a1b6ae1");
			AdSettings.addTestDevice("d7211ad0b4de5ff4c252ba943ccc33be");
			AdSettings.addTestDevice("ae16628d2019d679a77051b9ece3cd83");
			AdSettings.addTestDevice("0da82401534c964f9fa7d742b9df5ca1");
		}
		ExtendConfig.id = "1000";
		// Realm.init must come before building the configuration and opening the default instance
		// below.
		Realm.init(this);
		// Schema version 5 with RealmMigration: opening a database at an older schema version runs
		// that migration.
		RealmConfiguration config = new RealmConfiguration.Builder()
				.modules(Realm.getDefaultModule(), new SVGLibraryModule())
				.modules(Realm.getDefaultModule(), new SeriLibraryModule())
				.schemaVersion(5L)
				.migration(new RealmMigration())
				.build();
		AppSetup.init();
		Realm.setDefaultConfiguration(config);
		// Keeps one default Realm instance open in the realm field for the application's lifetime.
		realm = Realm.getDefaultInstance();
		AdUtil.init(getAppContext());

	}

	private Realm realm;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex must be installed here, before onCreate loads classes from secondary dex files.
		MultiDex.install(this);
	}

	public static PotoApplication getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		// Usable only after onCreate has set instance; earlier calls throw NullPointerException.
		return instance.getApplicationContext();
	}

	private void initRemoteConfig() {
		if (isDebugMode()) {
			try {
				FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
						.setDeveloperModeEnabled(false)
						.build();
				FirebaseRemoteConfig.getInstance()
						.setConfigSettings(settings);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initLogger() {//打印日志初始化
		Logger.init().hideThreadInfo();
	}

	private void initFacebook() {//初始化facebook 信息
		FacebookSdk.sdkInitialize(getApplicationContext());
		if (isDebugMode()) {
			FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_INFO);
			FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
			FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
			FacebookSdk.setIsDebugEnabled(true);
		}
		AppEventsLogger.activateApp(this);
	}

	public int getVersionCode() {
		int versionCode = 0;
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Stays 0 when the app's own package cannot be found.
		return versionCode;
	}

	public UUID deviceUuid = null;

	public String getDeviceTag() {
		// For example, G- followed by the 36-character UUID string.
		return "G-" + getDeviceUuid().toString();
	}

	public UUID getDeviceUuid() {
		// Resolution order: a UUID already stored in device_id.xml; else one derived from
		// ANDROID_ID; else, when ANDROID_ID is null or equals the excluded value, the telephony
		// device id; else a random UUID. The result is cached in the field and committed to
		// preferences, so later calls and later launches return the same value.
		if (deviceUuid == null) {
			SharedPreferences sharedPreferences = getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);
			String id = sharedPreferences.getString("device_id", null);
			if (id != null) {
				deviceUuid = UUID.fromString(id);
			} else {
				final String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				try {
					if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
						try {
							deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						// getDeviceId requires the phone-state permission; without it a
						// SecurityException is caught below.
						final String deviceId = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
						deviceUuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
					}
				} catch (UnsupportedEncodingException | SecurityException e) {
					// No readable device id: a random UUID, kept below like any other.
					deviceUuid = UUID.randomUUID();
				}
				sharedPreferences.edit().putString("device_id", deviceUuid.toString()).commit();
			}
		}
		return deviceUuid;
	}

}
