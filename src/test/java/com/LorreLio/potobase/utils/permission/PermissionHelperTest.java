/*
 * Checks that PermissionHelper holds each pending callback and gives each system answer to the
 * callback that asked for that permission. It also checks that a permission already held is
 * granted at once without asking. Callbacks append "<permission> granted;" or "denied;" to one
 * StringBuilder. The final string therefore shows both which callbacks ran and in what order.
 */
package com.LorreLio.potobase.utils.permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    public static class HostActivity extends Activity {
    }

    /**
     * JUnit makes a new test instance per test method, so each test starts with an empty log.
     */
    private final StringBuilder answers = new StringBuilder();

    private PermissionCallback callback(String permission) {
        return new PermissionCallback(permission) {
            @Override
            protected void onGranted() {
                answers.append(getPermission()).append(" granted;");
            }

            @Override
            protected void onDenied() {
                answers.append(getPermission()).append(" denied;");
            }
        };
    }

    @Test
    public void handsEachAnswerToTheCallbackThatAsked() {
        Activity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        PermissionHelper helper = new PermissionHelper(activity);

        helper.request(callback(Manifest.permission.CAMERA));
        // The helper asks the system with request code 999.
        assertEquals(999, shadowOf(activity).getLastRequestedPermission().requestCode);
        helper.request(callback(Manifest.permission.READ_EXTERNAL_STORAGE));
        // Both callbacks are still waiting, so nothing has been answered yet.
        assertEquals("", answers.toString());

        // The answers arrive in the reverse order of the requests. The log follows the answer
        // order, which shows that callbacks are matched by permission and not by queue position.
        helper.onPermissionsResult(Collections.singletonMap(
                Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED));
        helper.onPermissionsResult(Collections.singletonMap(
                Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED));
        assertEquals("android.permission.READ_EXTERNAL_STORAGE denied;android.permission.CAMERA granted;",
                answers.toString());
    }

    @Test
    public void aPermissionAlreadyHeldIsGrantedWithoutAsking() {
        Activity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        new PermissionHelper(activity).request(callback(Manifest.permission.CAMERA));

        assertEquals("android.permission.CAMERA granted;", answers.toString());
        // No system request was made at all.
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
    }
}
