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
import com.squareup.a.h;

import io.realm.q;
import io.realm.t;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.UUID;

public class PotoApplication extends MultiDexApplication {

	public static boolean isForeground = false;
	public static PotoApplication instance;

	private static boolean debugOverride;

	public static boolean sessionStarted = false;
	public static int pendingCount = 0;
	public static HashMap<Integer, HashMap<String, String>> deviceInfoCache = new HashMap<>();
	
	/**
	 * Set by MainBaseActivity.onResume and cleared in onPause; null while no activity is resumed.
	 */
	public static Context currentActivity;

	public static void setDebugMode(boolean debug) {
		PotoApplication.debugOverride = debug;
	}

	public static boolean isDebugMode() {
		Log.d("PotoApplication","current is debug mode");
		return false;
	}

	public static boolean isLowMemory() {
		// True when MemoryUtil reports more available memory than 10 * 6815744 = 68157440.
		return MemoryUtil.getAvailableMemory(ResourceUtil.getAppContext(), 1.0f) > 10 * 6815744;
	}

	public static boolean isLegacyDevice() {
		// True below API 18 (JELLY_BEAN_MR2), or when isLowMemory is false.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 || !isLowMemory();
	}

	public q getRealm() {
		return q.b(new t.a()
				.a("thebackup2.realm")
				.a(new SeriLibraryModule(), new SVGLibraryModule())
				.a());
	}

	@h
	public void forHonor(BillingPurchaseEvent model) {
		// Inventory is queried only when the billing helper is null. An async query already in
		// progress is printed and ignored.
		if (BillingManager.getInstance().getHelper() == null) {
			try {
				BillingManager.getInstance().queryInventory();
			} catch (IabHelper.IabAsyncInProgressException e1) {
				e1.printStackTrace();
			}
		}
	}

	@h
	public void che(BillingErrorEvent event) {
		try {
			// Disposal errors are printed and swallowed.
			BillingManager.getInstance().dispose();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@h
	public void ad(AdEvent event) {
		if (currentActivity == null) {
			// Reports with the resumed activity when there is one, and otherwise with the
			// application.
			event.report(this);
		} else {
			event.report(currentActivity);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		EventBus.getPrimaryBus().b(this);
		EventBus.getSecondaryBus().b(this);
		instance = this;
		// Reset per process, so the first maybeShowAd check sees a gap larger than any positive
		// interval.
		HomeConfigCache.timestamp = 0L;
		initLogger();
		initFacebook();
		initRemoteConfig();

		if (isDebugMode()) {
			AdSettings.addTestDevice("5411F603333069EE3D65B73CCBF7D326");
			AdSettings.addTestDevice("94018ce9f15aeb297db35eacfa22284e");
			AdSettings.addTestDevice("b35994257a7b2cfc1be6f81020447d62");
			AdSettings.addTestDevice("edd4f10c9f99299889f8d8bf3367f92a");
			AdSettings.addTestDevice("c41f0b87ea63c80fc8c2ebf7fac2222b");
			AdSettings.addTestDevice("38c1876cd3c1b1b09df4feccc560ea4e");
			AdSettings.addTestDevice("5f1427dcc617627665ce1163b5acbf40");
			AdSettings.addTestDevice("9fed39ab8a168d5932399967873d843e");
			AdSettings.addTestDevice("a694f3d022d01f32e3895c744f25abd1");
			AdSettings.addTestDevice("d760ae03ad6e017c56bbbc6da261fc08");
			AdSettings.addTestDevice("aefd3b62cf9d94ab2230035909908aab");
			AdSettings.addTestDevice("0d528f3772be6683c98a63f153abda20");
		}
		ExtendConfig.id = "1000";
		q.a(this);
		t config = new t.a()
				.a(q.o(), new SVGLibraryModule())
				.a(q.o(), new SeriLibraryModule())
				.a(5L)
				.a(new RealmMigration())
				.a();
		AppSetup.init();
		q.c(config);
		realm = q.n();
		AdUtil.init(getAppContext());

	}

	private q realm;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// attachBaseContext runs before onCreate, so secondary dex files are installed before any
		// class in them is loaded.
		MultiDex.install(this);
	}

	public static PotoApplication getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		// Valid only after onCreate has set instance; earlier calls throw NullPointerException.
		return instance.getApplicationContext();
	}

	private void initRemoteConfig() {
		if (isDebugMode()) {
			try {
				com.google.firebase.remoteconfig.c settings = new com.google.firebase.remoteconfig.c.a()
						.a(false)
						.a();
				com.google.firebase.remoteconfig.a.a()
						.a(settings);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initLogger() {//打印日志初始化
		com.orhanobut.logger.a.a().a();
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
		// Returns 0 when the package info lookup fails.
		int versionCode = 0;
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public UUID deviceUuid = null;

	public String getDeviceTag() {
		// For example "G-" followed by the 36-character UUID string.
		return "G-" + getDeviceUuid().toString();
	}

	public UUID getDeviceUuid() {
		// Cached in the field and in device_id.xml, so the same UUID comes back across calls and
		// restarts.
		if (deviceUuid == null) {
			SharedPreferences sharedPreferences = getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);
			String id = sharedPreferences.getString("device_id", null);
			if (id != null) {
				deviceUuid = UUID.fromString(id);
			} else {
				final String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				try {
					if (!"9774d56d682e549c".equals(androidId)) {
						try {
							// A name-based UUID, so the same ANDROID_ID always yields the same
							// UUID.
							deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						final String deviceId = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
						deviceUuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.fromString("");
					}
				} catch (UnsupportedEncodingException e) {
					deviceUuid = UUID.fromString("");
				}
				// commit writes synchronously on the caller's thread.
				sharedPreferences.edit().putString("device_id", deviceUuid.toString()).commit();
			}
		}
		return deviceUuid;
	}

}
