package com.LorreLio.potobase.postcard2.view.tabui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.LorreLio.potobase.Idle;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.PlusDetailActivity;
import com.LorreLio.potobase.postcard2.model.PostTagUtils;
import com.LorreLio.potobase.utils.network.NetworkManager;
import com.mylhyl.crlayout.SwipeRefreshRecyclerView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.PotoServer;

@RunWith(RobolectricTestRunner.class)
public class PosterSelectorTest {

    private PosterSelectorActivity activity;

    @Before
    public void setUp() throws Exception {
        PotoServer.start();
        PostTagUtils.sCache.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        NetworkManager.getInstance().init();
        activity = Robolectric.buildActivity(PosterSelectorActivity.class).setup().get();
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TabLayout) activity.findViewById(R.id.tablayout)).getTabCount() == 3;
            }
        });
    }

    private String tabText(int i) {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tablayout);
        return ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_text)).getText().toString();
    }

    /**
     * The grid of the tab the pager shows, once its first page is in.
     */
    private RecyclerView shownGrid(final int rows) throws Exception {
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.psa_viewpager);
        final RecyclerView[] grid = {null};
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                    if (f.getView() != null && f.getUserVisibleHint()) {
                        grid[0] = ((SwipeRefreshRecyclerView) f.getView().findViewById(R.id.postcard_listview)).getScrollView();
                    }
                }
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
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.psa_viewpager)).getCurrentItem());
        shownGrid(50);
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
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 20000);
        // Poster 7 is VIP: the seventh card.
        grid.findViewHolderForAdapterPosition(6).itemView.performClick();
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        assertEquals(PlusDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
