/*
 * Static shortcuts for resources, views, inflation, the Realm instance and shared preferences,
 * resolved through the application-wide context in PotoApplication.instance rather than a caller's
 * context. Every helper except findView and the Activity inflate overload therefore needs that
 * field set before use. Version checks pick the theme-taking getColor and getDrawable overloads on
 * API 23 and later.
 */
package com.LorreLio.potobase.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.realm.Realm;

public class ResourceUtil {

    public static Context getAppContext(){
        return PotoApplication.instance;
    }

    public static Resources getResources2(){
        return getAppContext().getResources();
    }

    public static String getString2(@StringRes int resId){
        return PotoApplication.instance.getResources().getString(resId);
    }

    public static String getFormattedString(@StringRes int resId, Object ...formatArgs){
        return PotoApplication.instance.getResources().getString(resId,formatArgs);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(@NonNull View root,@IdRes int resId) {
        // The cast is unchecked, so a type mismatch surfaces as a ClassCastException where the
        // caller assigns the result, not here.
        return (T) root.findViewById(resId);
    }

    public static float getDimension2(@DimenRes int resId) {
        return PotoApplication.instance.getResources().getDimension(resId);
    }

    public static int getDimensionPixelSize(@DimenRes int resId) {
        // Truncates rather than rounds: a dimension of 12.7 px becomes 12.
        return (int) getDimension2(resId);
    }

    public static int getColor2(@ColorRes int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Passing null as the theme resolves the color without any theme attributes.
            return PotoApplication.instance.getResources().getColor(resId, null);
        } else {
            return PotoApplication.instance.getResources().getColor(resId);
        }
    }

    public static Drawable getDrawable2(@DrawableRes int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PotoApplication.instance.getResources().getDrawable(resId, null);
        } else {
            return PotoApplication.instance.getResources().getDrawable(resId);
        }
    }

    public static Bitmap getBitmap2(@DrawableRes int resId) {
        Drawable d = getDrawable2(resId);
        // Only bitmap-backed drawables have a Bitmap; vector, shape or other drawables yield null,
        // so callers must check.
        if (d instanceof BitmapDrawable) {
            return ((BitmapDrawable) d).getBitmap();
        } else {
            return null;
        }
    }


    public static View inflateLayout(Activity container,@LayoutRes int resId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(container).inflate(resId, root, attachToRoot);
    }

    @Deprecated
    public static View inflateLayout(@LayoutRes int resId,ViewGroup contain, boolean attachToRoot) {
        // With no parent, the application context is used, so the inflated view does not get an
        // activity theme.
        Context context = contain == null ? getAppContext(): contain.getContext();
        return LayoutInflater.from(context).inflate(resId, contain, attachToRoot);
    }

    public static Realm getRealm() {
        return PotoApplication.instance.getRealm();
    }

    public static SharedPreferences getSharedPreferences2(String file) {
        // MODE_PRIVATE limits the file to this app; the same name always returns the same
        // preferences file.
        return getAppContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }
}
