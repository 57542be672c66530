/*
 * Tests of the application object. It must be the manifest's Application, publish itself as
 * PotoApplication.instance, have Realm set up, and be registered on both Otto buses. A post made
 * on another thread must reach primary-bus subscribers only once the main looper runs, and it must
 * not reach the secondary bus. The device tag must stay the same across calls and after deviceUuid
 * is cleared.
 */
package com.LorreLio.potobase.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.utils.billing.BillingErrorEvent;
import com.squareup.otto.Subscribe;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PotoApplicationTest {

    /**
     * Records each String it hears, marked with whether it ran on the main looper.
     */
    static class Listener {
        final List<String> heard = new ArrayList<>();

        @Subscribe
        public void on(String event) {
            heard.add(event + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : " off main"));
        }
    }

    @Test
    public void startsAsTheManifestsApplication() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof PotoApplication);
        assertSame(RuntimeEnvironment.getApplication(), PotoApplication.instance);
        assertNotNull(Realm.getDefaultInstance());
        // Registered on both buses: a second registration of the same subscriber is refused.
        for (com.squareup.otto.Bus bus : new com.squareup.otto.Bus[]{EventBus.getPrimaryBus(), EventBus.getSecondaryBus()}) {
            try {
                bus.register(PotoApplication.instance);
                // Otto refuses a second registration with IllegalArgumentException, so reaching
                // this line means the application was not on that bus.
                throw new AssertionError("not registered");
            } catch (IllegalArgumentException expected) {
            }
        }
        // If the application's handler throws, Otto passes that failure on to the caller, and the
        // test fails.
        EventBus.getPrimaryBus().post(new BillingErrorEvent());
    }

    @Test
    public void aPostFromAnotherThreadReachesThePrimaryBusSubscribersOnTheMainLooper() throws Exception {
        Listener primary = new Listener();
        Listener secondary = new Listener();
        EventBus.getPrimaryBus().register(primary);
        EventBus.getSecondaryBus().register(secondary);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                EventBus.getPrimaryBus().post("hello");
            }
        });
        thread.start();
        thread.join();
        // The thread has finished posting, yet nothing has arrived: delivery is queued for the
        // main looper, not made on the posting thread.
        assertTrue(primary.heard.isEmpty());
        // Running the queued work delivers the event, and the suffix shows it ran on main.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[hello on main]", primary.heard.toString());
        // A post on the primary bus does not reach the secondary bus.
        assertTrue(secondary.heard.isEmpty());
    }

    @Test
    public void theDeviceTagIsStableWithoutAndroidIdOrImei() {
        PotoApplication app = PotoApplication.instance;
        String tag = app.getDeviceTag();
        assertTrue(tag.startsWith("G-"));
        assertEquals(tag, app.getDeviceTag());
        // A new process reads the same preferences.
        app.deviceUuid = null;
        // With deviceUuid cleared, getDeviceTag builds the tag again from preferences and must
        // return the same value.
        assertEquals(tag, app.getDeviceTag());
        assertFalse(tag.equals("G-"));
    }
}
