/*
 * Checks that DeepLinkRouter.route takes a URI built by toUri for a RouteTarget and passes it back
 * to that same target. The target receives the activity, the URI and the extras, and no activity
 * is started. The anonymous target stores its three arguments in an array so the test can compare
 * them by identity afterwards.
 */
package com.LorreLio.potobase.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkRouterTest {

    public static class HostActivity extends Activity {
    }

    @Test
    public void handsASaverUrlToItsRouteTargetWithTheExtras() {
        Activity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // One slot per handle argument. The anonymous class can only write into an effectively
        // final holder like this.
        final Object[] handled = new Object[3];
        DeepLinkRouter.RouteTarget saver = new DeepLinkRouter.RouteTarget() {
            @Override
            public void handle(Activity a, Uri data, Bundle extras) {
                handled[0] = a;
                handled[1] = data;
                handled[2] = extras;
            }

            @Override
            public String getHost() {
                return "saver";
            }
        };
        Bundle extras = new Bundle();
        extras.putString("saver_action", "edit");

        // The URI comes from the target itself, so its host matches what getHost returns.
        DeepLinkRouter.route(activity, DeepLinkRouter.toUri(saver), extras);

        assertSame(activity, handled[0]);
        assertEquals("saver", ((Uri) handled[1]).getHost());
        assertSame(extras, handled[2]);
        // A null started activity shows that routing went to handle and did not launch anything.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
