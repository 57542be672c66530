/*
 * Exercises the poster selector screen on Robolectric against PotoServer: tag tabs, each tag's
 * paged grid, VIP cards and badge downloads. setUp resets the tag cache and both realms, builds
 * the activity and waits until its three tabs exist. shownGrid finds the pager's visible page by
 * its user-visible hint and polls until its adapter holds the expected row count. Started
 * activities are only recorded, so progress screens are built by hand from the selector's next
 * started intent.
 */
package com.LorreLio.potobase.postcard2.view.tabui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.LorreLio.potobase.Idle;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.AdDownLoadActivity;
import com.LorreLio.potobase.activity.PlusDetailActivity;
import com.LorreLio.potobase.postcard2.model.PostCardInfoEntity;
import com.LorreLio.potobase.postcard2.model.PostTagUtils;
import com.LorreLio.potobase.postcard2.view.PosterEditActivity;
import com.LorreLio.potobase.utils.PrefsUtil;
import com.LorreLio.potobase.utils.network.NetworkManager;
import com.mylhyl.crlayout.SwipeRefreshRecyclerView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import server.PotoServer;

@RunWith(RobolectricTestRunner.class)
public class PosterSelectorTest {

    private ActivityController<PosterSelectorActivity> controller;
    private PosterSelectorActivity activity;

    @Before
    public void setUp() throws Exception {
        PotoServer.start();
        PostTagUtils.sCache.clear();
        // The realms outlive a test: no poster starts out downloaded.
        Realm.getDefaultInstance().executeTransaction(r -> r.delete(PostCardInfoEntity.class));
        Realm.getInstance(new RealmConfiguration.Builder().name("localPoster.realm").build())
                .executeTransaction(r -> r.delete(PostCardInfoEntity.class));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        NetworkManager.getInstance().init();
        controller = Robolectric.buildActivity(PosterSelectorActivity.class).setup();
        activity = controller.get();
        // Three tabs means Downloaded plus the two server tags are in place.
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TabLayout) activity.findViewById(R.id.tablayout)).getTabCount() == 3;
            }
        });
    }

    private String tabText(int i) {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tablayout);
        // Tabs use a custom view, and the label is its tab_text child.
        return ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_text)).getText().toString();
    }

    /**
     * The grid of the tab the pager shows, once its first page is in.
     */
    private RecyclerView shownGrid(final int rows) throws Exception {
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.psa_viewpager);
        // A one-slot array lets the anonymous Callable hand the grid back.
        final RecyclerView[] grid = {null};
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                    // Only the fragment with a view and the user-visible hint is the page on
                    // screen; its grid sits inside a SwipeRefreshRecyclerView.
                    if (f.getView() != null && f.getUserVisibleHint()) {
                        grid[0] = ((SwipeRefreshRecyclerView) f.getView().findViewById(R.id.postcard_listview)).getScrollView();
                    }
                }
                // Ends only when the grid exists and holds exactly rows items, for example 50
                // after the first page or 58 after load more.
                return grid[0] != null && grid[0].getAdapter().getItemCount() == rows;
            }
        });
        return grid[0];
    }

    @Test
    public void tagsBecomeTabsOpeningOnTheFirstServerTagAndLoadMoreAppendsTheRest() throws Exception {
        assertEquals("Downloaded", tabText(0));
        assertEquals("Featured", tabText(1));
        assertEquals("Birthday", tabText(2));
        // Item 1 is Featured: the selector opens on the first server tag, not on Downloaded.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.psa_viewpager)).getCurrentItem());
        shownGrid(50);
        // Asks the visible tag page to load more, which should bring the grid from 50 to 58 rows.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getUserVisibleHint()) {
                ((PostTagFragment) f).onListLoad();
            }
        }
        shownGrid(58);
    }

    @Test
    public void aVipCardOpensThePlusPageWhileUnpaid() throws Exception {
        RecyclerView grid = shownGrid(50);
        // measure(0, 0) gives both sides an unspecified spec. The 20000-pixel-tall layout then
        // lets the cards used here get view holders.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 20000);
        // Poster 7 is VIP: the seventh card.
        grid.findViewHolderForAdapterPosition(6).itemView.performClick();
        // The start may come after the click returns, so the test polls for it.
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        assertEquals(PlusDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The progress screen the selector started last. */
    private AdDownLoadActivity progressScreen() {
        // Consumes the next started intent, so each call builds the screen started most recently.
        return Robolectric.buildActivity(AdDownLoadActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aFailedBadgeDownloadAfterAGoodOneShowsTheFailureAndGoesNowhere() throws Exception {
        final RecyclerView grid = shownGrid(50);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 20000);
        // A fresh show time keeps the rating prompt away for the first download.
        PrefsUtil.setLastShowTime(System.currentTimeMillis());
        // The badge on card 0 starts the download of poster 1, which is awaited next.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_isvip).performClick();
        Idle.until(() -> activity.getViewModel().templateIsExists(1));
        // Done on a finished download opens the editor.
        progressScreen().findViewById(R.id.download_done).performClick();
        assertEquals(PosterEditActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Poster 2 fails with the server down, while a rating prompt is due.
        PotoServer.stop();
        try {
            PrefsUtil.setLastShowTime(0);
            controller.pause().resume();
            grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_isvip).performClick();
            final AdDownLoadActivity failed = progressScreen();
            final TextView title = (TextView) failed.findViewById(R.id.download_title);
            // Waits for the failure text, which only appears once the request has failed.
            Idle.until(() -> title.getText().toString().equals(failed.getString(R.string.download_failed)));
            failed.findViewById(R.id.download_done).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Neither a dialog nor a new screen follows the failed download, even with the prompt
            // due.
            assertNull(ShadowDialog.getLatestDialog());
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            // Restarted even when an assertion fails, so later tests find the server up.
            PotoServer.start();
        }
    }
}
