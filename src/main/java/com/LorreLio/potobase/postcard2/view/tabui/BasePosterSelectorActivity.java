/*
 * Hosts a tab strip and a pager with one poster-list page per tag, and all pages share one
 * PostcardListViewModel that this activity creates in loadData and clears in onDestroy. refresh
 * rebuilds every page from the tag list held by NetworkManager, once at load and again whenever a
 * PosterListEvent arrives on the bus. A preference flag drives a dot on the Downloaded tab:
 * refreshDownload shows the dot, and selecting that tab hides it and clears the flag. The pages
 * call showRateDialog or onRateDismissed after a download to reach the editor.
 */
package com.LorreLio.potobase.postcard2.view.tabui;

import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.postcard2.view.PosterEditActivity;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModel;
import com.LorreLio.potobase.utils.AnalyticsTracker;
import com.LorreLio.potobase.utils.PrefsUtil;
import com.LorreLio.potobase.utils.network.DownloadEvent;
import com.LorreLio.potobase.utils.network.NetworkManager;
import com.LorreLio.potobase.utils.network.PosterListEvent;
import com.LorreLio.potobase.widget.RateDialog2;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class BasePosterSelectorActivity extends BaseActivity implements PostTagFragment.PosterHost {

    /**
     * Shared by every page through getViewModel, and null until loadData runs.
     */
    private PostcardListViewModel viewModel;

    @Override
    public PostcardListViewModel getViewModel() {
        return viewModel;
    }

    @Override
    public BaseActivity getHostActivity() {
        return this;
    }

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<String> posterTags;
    /**
     * Title of the tab that carries the new-download dot. It is compared against both tab text and
     * tag names.
     */
    private String downloadedTag = "Downloaded";
    /**
     * Kept so the next refresh can remove the previous listener before adding a new one, which
     * leaves a single listener registered.
     */
    private TabLayout.OnTabSelectedListener tabListener;

    @Override
    protected void onResume() {
        super.onResume();
        getTracker().logEvent("Dis_Pos");
        NetworkManager.getInstance().notifyResumed();

    }

    @Override
    protected void bindViews() {
        setContentView(R.layout.activity_poster_selector);
    }

    @Override
    protected void setupViews() {
        tabLayout = findViewCompat(R.id.tablayout);
        viewPager = findViewCompat(R.id.psa_viewpager);
    }

    @Subscribe
    public void refresh(PosterListEvent posterListEvent) {
        // A null tag list becomes an empty one, so the pager simply has no pages.
        posterTags = NetworkManager.getInstance().getPosterTags();
        if (posterTags == null) {
            posterTags = new ArrayList<>();
        }
        // A new adapter is made on each call, so every refresh recreates the pages from the
        // current tags.
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates one tab per page, and the loop below then swaps each tab's
        // view for the layout from createTabView.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(pagerAdapter.createTabView(i));
                if (tab.getCustomView() != null) {
                    ((View) tab.getCustomView().getParent()).setTag(i);
                }
            }
        }
        tabLayout.removeOnTabSelectedListener(tabListener);
        tabLayout.addOnTabSelectedListener(tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();

                if(customView != null){
                    View view = customView.findViewById(R.id.tab_text);
                    if(view != null){
                        String s = ((TextView) view).getText().toString();
                        Log.e("msc", "onTabSelected  tab = " + s);
                        // Only the Downloaded tab clears the new-download flag, so its dot stays
                        // hidden until the flag is set again.
                        if (s.equals(downloadedTag)) {
                            customView.findViewById(R.id.tab_dot).setVisibility(View.INVISIBLE);
                            PrefsUtil.openPrefs("downloadSign").edit().putBoolean("hasNewDownloadPoster", false)
                                    .apply();
                        }
                    }

                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Log.e("msc", "onTabUnselected  tab = " + ((TextView) tab.getCustomView().findViewById(R.id.tab_text)).getText().toString());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Opens on the second page rather than the first.
        viewPager.setCurrentItem(1);
    }

    @Subscribe
    public void refreshDownload(DownloadEvent downloadEvent){
        // Reads the same flag as createTabView. When the flag is false nothing changes, so a dot
        // that is already visible stays visible.
        if(PrefsUtil.openPrefs("downloadSign").getBoolean("hasNewDownloadPoster", false)){
            // The dot is shown on the first tab, whatever that tab's title is.
            TabLayout.Tab tab = tabLayout.getTabAt(0);
            if(tab != null && tab.getCustomView() != null){
                tab.getCustomView().findViewById(R.id.tab_dot).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void loadData() {
        // The model must exist before refresh(null) creates pages, because each page reads it
        // through getViewModel.
        viewModel = new PostcardListViewModel();
        refresh(null);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (viewModel != null) {
            viewModel.clear();
        }
    }

    public void showRateDialog() {
        // Records the show time before the dialog is displayed.
        PrefsUtil.setLastShowTime(System.currentTimeMillis());
        AnalyticsTracker.getInstance(activity).logEvent("comment");
        RateDialog2 dialog = RateDialog2.createDialog(activity);
        dialog.show();
        // Whether the user rates or just closes the dialog, dismissing it logs the close and then
        // opens the editor.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AnalyticsTracker.getInstance(activity).logEvent("comment_close");
                onRateDismissed();
            }
        });
    }

    /**
     * Also called directly by a page when no rating prompt is due.
     */
    public void onRateDismissed() {
        openPosterEditor();
    }

    private void openPosterEditor() {
        // Opens the editor on the model's current template, with no shared element view.
        PosterEditActivity.startWithoutAnim(this, viewModel, null);
    }

    /**
     * Builds one PostTagFragment per entry of posterTags, in list order, so page i always shows
     * the tag at index i.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {

        @Override
        public Fragment getItem(int position) {
            return PostTagFragment.newInstance(posterTags.get(position));
        }

        @Override
        public int getCount() {
            return posterTags.size();
        }

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Inflates the custom tab layout titled with the tag. The dot is visible only on the
         * Downloaded tag while the new-download flag is true. For example, with tags Downloaded
         * and Featured and the flag true, tab 0 shows its dot and tab 1 never does.
         */
        public View createTabView(int position) {
            Log.e("msc", "getTabView   position = " + position);
            View view = getLayoutInflater().inflate(R.layout.tab_item, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tab_text);
            tvTitle.setText(posterTags.get(position));

            View signView = view.findViewById(R.id.tab_dot);
            if (posterTags.get(position).equals(downloadedTag)) {
                if (PrefsUtil.openPrefs("downloadSign").getBoolean("hasNewDownloadPoster", false)) {
                    signView.setVisibility(View.VISIBLE);
                } else {
                    signView.setVisibility(View.INVISIBLE);
                }
            } else {
                signView.setVisibility(View.INVISIBLE);
            }
            return view;
        }
    }
}
