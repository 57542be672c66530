package com.LorreLio.potobase.utils.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Asks an activity's runtime permissions. A permission already held is answered at once; the
 * others are asked under REQUEST_CODE, and the activity hands the answers back through
 * onPermissionsResult.
 */
public class PermissionHelper {

    public static final int REQUEST_CODE = 999;

    private final Activity activity;
    private final List<PermissionCallback> pending = new ArrayList<>();

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void request(PermissionCallback callback) {
        String permission = callback.getPermission();
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.dispatch(true);
            return;
        }
        pending.add(callback);
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
    }

    /**
     * Answers every waiting callback whose permission is in results; the others keep waiting.
     */
    public void onPermissionsResult(Map<String, Integer> results) {
        List<PermissionCallback> answered = new ArrayList<>();
        for (Iterator<PermissionCallback> it = pending.iterator(); it.hasNext(); ) {
            PermissionCallback callback = it.next();
            Integer result = results.get(callback.getPermission());
            if (result != null) {
                it.remove();
                answered.add(callback);
            }
        }
        for (PermissionCallback callback : answered) {
            callback.dispatch(results.get(callback.getPermission()) == PackageManager.PERMISSION_GRANTED);
        }
    }
}
