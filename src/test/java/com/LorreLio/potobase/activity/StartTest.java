/*
 * Robolectric tests of app start against the local PotoServer. startApp builds LogoActivity, pumps
 * the looper until the launcher finishes, and builds the HomeActivity from the intent it started,
 * so most tests begin from a live home. From there the tests follow home's rows, banner tabs,
 * header tap, back handling, session statistics and push messages. They read started intents from
 * the shadows and server records from PotoServer. Static state on PotoApplication is reset in
 * setUp and in finally blocks, so one test's session or pushes do not reach the next.
 */
package com.LorreLio.potobase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.LorreLio.cthulhu.chargescreen.ChargeMonitorDialog;
import com.LorreLio.cthulhu.lockscreen.LockScreenHelper;
import com.LorreLio.potobase.Idle;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtil;
import com.LorreLio.potobase.home.view.activity.HomeActivity;
import com.LorreLio.potobase.postcard2.view.PostcardPreviewActivity;
import com.LorreLio.potobase.postcard2.model.PostCardInfoEntity;
import com.LorreLio.potobase.widget.rollheader.RollHeaderView;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.realm.Realm;

import server.PotoServer;

/**
 * The start as a user meets it: the launcher, home and what home leads to. The first test is
 * also the README's way to run the app: it prints each screen it passes and saves a screenshot
 * of it to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        PotoServer.start();
        // Cleared so each test's launch begins with no session started.
        PotoApplication.sessionStarted = false;
    }

    /**
     * Every screen is drawn at a fixed 1080 x 1920. The file is named after the activity's simple
     * name, so a later show of the same screen overwrites the earlier file.
     */
    private static void show(Activity activity) throws Exception {
        System.out.println("screen: " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Runs the launcher until it hands over, and opens home as it asks.
     */
    static ActivityController<HomeActivity> startApp() throws Exception {
        // The launcher hands over after work that crosses threads, so the test waits for
        // isFinishing instead of checking once.
        final ActivityController<LogoActivity> logo = Robolectric.buildActivity(LogoActivity.class).setup();
        show(logo.get());
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return logo.get().isFinishing();
            }
        });
        // The launcher's hand-off is the next activity started on the application. Home is built
        // from that same intent, so whatever the launcher put in it reaches home.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, next).setup();
    }

    /**
     * Finds the list inside the row view and returns its adapter's count, so the adapter must
     * already be set.
     */
    private static int rowSize(Activity home, int rowId, int listId) {
        RecyclerView list = (RecyclerView) home.findViewById(rowId).findViewById(listId);
        return list.getAdapter().getItemCount();
    }

    @Test
    public void theLauncherReachesHomeWithItsPosterAndStoreRows() throws Exception {
        final HomeActivity home = startApp().get();
        assertFalse(home.isFinishing());
        // The rows fill from the server after home opens, so the test waits for 50 poster covers
        // and 2 store items before taking the screenshot.
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rowSize(home, R.id.poster_view, R.id.poster_recycler) == 50
                        && rowSize(home, R.id.bottom_view, R.id.recycle_view) == 2;
            }
        });
        show(home);
    }

    @Test
    public void aSecondLaunchWaitsForNoAd() throws Exception {
        // Setting the firsthome flag in the setting preferences plays a later launch. Home must
        // then be open and not finishing.
        ResourceUtil.getSharedPreferences2("setting").edit().putBoolean("firsthome", true).commit();
        assertFalse(startApp().get().isFinishing());
    }

    @Test
    public void theSessionReportsItsStartAndEndAndTakesTheLockConfig() throws Exception {
        // The record count taken before launch is the index of the start record that this launch
        // adds.
        int before = PotoServer.statistics().size();
        ActivityController<HomeActivity> home = startApp();
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the lock config has set the top-screen delay to 180000 ms, that is
                // three minutes. The start record at index before must then be of type "1".
                return LockScreenHelper.getTopScreenDelay() == 180000L;
            }
        });
        assertEquals("1", PotoServer.statistics().get(before).get("type"));
        assertEquals(0, LockScreenHelper.getTopScreenState());

        // This package's process is reported as the only running one, at background importance,
        // before home is stopped. That stop is what must add an end record of type "2" at index
        // after.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = RuntimeEnvironment.getApplication().getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        home.pause().stop();
        // after is the index right behind the start record.
        final int after = before + 1;
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PotoServer.statistics().size() > after
                        && "2".equals(PotoServer.statistics().get(after).get("type"));
            }
        });
    }

    @Test
    public void eachBannerTabLeadsToItsScreen() throws Exception {
        // Storage read and camera are granted so the picker tabs are not held up by permission
        // requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        HomeActivity home = startApp().get();
        int[] tabs = {R.id.myh_selfie, R.id.myh_grid, R.id.myh_editor, R.id.myh_design, R.id.myh_setting, R.id.myh_store};
        String[] screens = {"ImagePickerActivity selfie", "ImagePickerActivity collage", "ImagePickerActivity enhance",
                "PosterSelectorActivity poster", "SettingActivity plusentry", "StoreMainActivity store"};
        // Each tab's started intent is matched by the activity's simple name plus the host of its
        // data Uri, e.g. "ImagePickerActivity selfie". The 510 ms sleep passes the click throttle
        // before the next tab.
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            Thread.sleep(510);
            Intent next = shadowOf(home).getNextStartedActivity();
            String name = next.getComponent().getClassName();
            assertEquals(screens[i], name.substring(name.lastIndexOf('.') + 1) + " " + next.getData().getHost());
        }
    }

    @Test
    public void aFingerTapOnTheHeaderOpensThePlusPage() throws Exception {
        HomeActivity home = startApp().get();
        // Taps the header's first page through the window, so the header's touch handling opens
        // the plus page.
        Idle.tap(((RollHeaderView) home.findViewById(R.id.adviewpager)).getViewPager().getChildAt(0));
        assertEquals(PlusDetailActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOffersTheChargeScreenOnceADayThenAsksToExit() throws Exception {
        // The first home's back offers the charge screen. A second startApp builds a new home,
        // whose back goes to the exit screen instead, and a RESULT_EXIT answer finishes it.
        HomeActivity home = startApp().get();
        home.onBackPressed();
        assertEquals(ChargeMonitorDialog.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());

        home = startApp().get();
        home.onBackPressed();
        Intent exit = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(AdExitActivity.class.getName(), exit.getComponent().getClassName());
        shadowOf(home).receiveResult(exit, AdExitActivity.RESULT_EXIT, null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void aVipCoverInHomesPosterRowOpensThePlusPageWhileUnpaid() throws Exception {
        final HomeActivity home = startApp().get();
        final RecyclerView row = (RecyclerView) home.findViewById(R.id.poster_view).findViewById(R.id.poster_recycler);
        // Waits for all 50 covers before scrolling. Position 6 is the seventh cover.
        Idle.until(() -> row.getAdapter().getItemCount() == 50);
        // Poster 7 is VIP: the seventh cover.
        row.scrollToPosition(6);
        // Idling lets the scroll lay out the rows, so the holder at position 6 can be found.
        shadowOf(Looper.getMainLooper()).idle();
        Idle.tap(row.findViewHolderForAdapterPosition(6).itemView);
        assertEquals(PlusDetailActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPosterDetailPushForAPosterNotStoredYetLeavesHomeStanding() throws Exception {
        // A fresh install whose poster list has not come: the push stores a row of id 5 alone.
        Realm.getDefaultInstance().executeTransaction(r -> r.delete(PostCardInfoEntity.class));
        // With the server stopped, no poster list arrives. One pending push, message 1, asks home
        // for the detail of poster 5.
        PotoServer.stop();
        PotoApplication.pendingCount = 1;
        PotoApplication.pushMessages.put(1, new HashMap<>(Map.of("action", "posterDetail", "id", "5")));
        try {
            ActivityController<HomeActivity> home = startApp();
            // Home opens the preview for the pushed poster first.
            assertEquals(PostcardPreviewActivity.class.getName(),
                    shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
            // Back from the poster's preview, home lists that row.
            home.pause().resume();
            assertEquals(1, rowSize(home.get(), R.id.poster_view, R.id.poster_recycler));
            show(home.get());
            // The push is spent: a later home opens no poster screen.
            assertNull(shadowOf(startApp().get()).getNextStartedActivity());
        } finally {
            // Runs even when an assertion fails, so that later tests find the server running and
            // no push pending.
            PotoServer.start();
            PotoApplication.pendingCount = 0;
            PotoApplication.pushMessages.clear();
        }
    }

    @Test
    public void aPushIsNotifiedItsTapReportsItAndHomeJumpsToItsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle push = new Bundle();
        // The message id m7 marks this push in the server's push records, and the action plus
        // names the page home jumps to.
        push.putString("message_id", "m7");
        push.putString("action", "plus");
        // The host's part: the app's service for the messaging action gets the message.
        ResolveInfo service = app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        Robolectric.buildService(Class.forName(service.serviceInfo.name).asSubclass(FirebaseMessagingService.class))
                .create().get().onMessageReceived(new RemoteMessage(push));
        try {
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Sending the first notification's content intent, as a tap would, must start
            // ClickActivity. That activity finishes at once and starts the launcher.
            shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
            Intent tap = shadowOf(app).getNextStartedActivity();
            assertEquals(ClickActivity.class.getName(), tap.getComponent().getClassName());
            ClickActivity click = Robolectric.buildActivity(ClickActivity.class, tap).setup().get();
            assertTrue(click.isFinishing());
            assertEquals(LogoActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            Idle.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Waits for a push record with messageid m7 and type "2", which the tap leads
                    // to.
                    for (Map<String, String> q : PotoServer.pushes()) {
                        if ("m7".equals(q.get("messageid")) && "2".equals(q.get("type"))) {
                            return true;
                        }
                    }
                    return false;
                }
            });
            // A new start then jumps from home to the pushed plus page.
            assertEquals(PlusDetailActivity.class.getName(),
                    shadowOf(startApp().get()).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Clears the push state even on failure, so a later test's home does not act on this
            // push.
            PotoApplication.pendingCount = 0;
            PotoApplication.pushMessages.clear();
        }
    }
}
