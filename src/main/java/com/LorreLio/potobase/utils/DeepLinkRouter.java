package com.LorreLio.potobase.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.LorreLio.potobase.activity.PlusDetailActivity;
import com.LorreLio.potobase.activity.setting.SettingActivity;
import com.LorreLio.potobase.imagepicker.ImagePickerActivity;
import com.LorreLio.potobase.postcard2.view.tabui.PosterSelectorActivity;
import com.LorreLio.potobase.shop.view.StoreMainActivity;
import com.LorreLio.potobase.shop.view.StoreMaterialDetailActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the app's screens by URL (potobase://host?query). The host names the screen: a
 * RouteTarget made known through toUri handles its own host, any other host starts the activity
 * SCREENS gives for it, with the URL as the intent's data and the extras as its extras.
 */
public class DeepLinkRouter {

    public static final String SCHEME = "potobase";

    /**
     * Handles the URLs of one host in place of a screen.
     */
    public interface RouteTarget {
        void handle(Activity activity, Uri data, Bundle extras);

        String getHost();
    }

    /**
     * The screen behind each host. Hosts in use: store, storedetail (query id, type), plus,
     * plusentry, poster, selfie, collage, enhance. A screen is entered here when it comes into
     * the app; until then its URLs are logged and dropped.
     */
    private static final Map<String, Class<? extends Activity>> SCREENS = new HashMap<>();

    static {
        SCREENS.put("poster", PosterSelectorActivity.class);
        SCREENS.put("enhance", ImagePickerActivity.class);
        SCREENS.put("selfie", ImagePickerActivity.class);
        SCREENS.put("collage", ImagePickerActivity.class);
        SCREENS.put("plus", PlusDetailActivity.class);
        SCREENS.put("plusentry", SettingActivity.class);
        SCREENS.put("store", StoreMainActivity.class);
        SCREENS.put("storedetail", StoreMaterialDetailActivity.class);
    }

    private static final Map<String, RouteTarget> TARGETS = new HashMap<>();

    public static String storeUrl() {
        return url("store");
    }

    /**
     * type may be null and is then left out.
     */
    public static String storeDetailUrl(String type, String id) {
        Uri.Builder builder = Uri.parse(url("storedetail")).buildUpon().appendQueryParameter("id", id);
        if (type != null) {
            builder.appendQueryParameter("type", type);
        }
        return builder.build().toString();
    }

    public static String plusUrl() {
        return url("plus");
    }

    public static String plusEntryUrl() {
        return url("plusentry");
    }

    public static String posterUrl() {
        return url("poster");
    }

    public static String selfieUrl() {
        return url("selfie");
    }

    public static String collageUrl() {
        return url("collage");
    }

    public static String enhanceUrl() {
        return url("enhance");
    }

    /**
     * The URL of target's host; target handles every URL of that host from then on.
     */
    public static Uri toUri(RouteTarget target) {
        TARGETS.put(target.getHost(), target);
        return Uri.parse(url(target.getHost()));
    }

    /**
     * extras may be null.
     */
    public static void route(Activity activity, Uri uri, Bundle extras) {
        String host = uri.getHost();
        RouteTarget target = TARGETS.get(host);
        if (target != null) {
            target.handle(activity, uri, extras);
            return;
        }
        Class<? extends Activity> screen = SCREENS.get(host);
        if (screen == null) {
            Log.w("DeepLinkRouter", "no screen for " + uri);
            return;
        }
        Intent intent = new Intent(activity, screen).setData(uri);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }

    private static String url(String host) {
        return SCHEME + "://" + host;
    }
}
