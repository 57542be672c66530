/*
 * Shows postcard templates in a two-column grid with pull-to-refresh and automatic loading of more
 * items at the list's end. All of it is backed by one PostcardListViewModel that loadData creates
 * and shares with the adapter. Refresh and load-more requests go straight to the view model.
 * OperationResult events received by the Otto subscriber then redraw the adapter and stop the
 * spinners after a short delay, and when a failure leaves no posters they put a retry tip over the
 * root layout. Tapping an item asks for storage read permission and then opens the editor or the
 * preview screen with the view model and the item's cover image.
 */
package com.LorreLio.potobase.postcard2.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.widget.recyclerview.SpaceItemDecoration;
import com.LorreLio.potobase.postcard2.view.tabui.OperationResult;
import com.LorreLio.potobase.postcard2.view.tabui.PosterSelectorActivity;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModel;
import com.LorreLio.potobase.service.MediaUpdateService;
import com.LorreLio.potobase.utils.ScreenUtil;
import com.LorreLio.potobase.utils.click.ClickListener;
import com.LorreLio.potobase.utils.permission.PermissionCallback;
import com.LorreLio.potobase.widget.NetworkErrorTipView;
import com.LorreLio.potobase.widget.recyclerview.WrapContentGridLayoutManager;
import com.mylhyl.crlayout.SwipeRefreshAdapterView;
import com.mylhyl.crlayout.SwipeRefreshRecyclerView;
import com.mylhyl.crlayout.internal.LoadConfig;
import com.squareup.otto.Subscribe;

/**
 * Acts as its own refresh and load-more listener, so both gestures end up in the two one-line
 * callbacks at the bottom, which only forward to the view model.
 */
public class PostcardListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshAdapterView.OnListLoadListener {
    private final String tag = "PostcardListActivity";
    private PostcardListViewModel viewModel;
    private SwipeRefreshRecyclerView recyclerView;

    private PostcardListAdapter adapter;

    private ViewGroup rootLayout;
    private NetworkErrorTipView errorTipView;

    /**
     * True only until the first onResume, so the refresh spinner is shown automatically once and
     * not on every return to this screen.
     */
    private boolean needRefresh = true;
    /**
     * Blocks a second item tap while the first one is still being handled; onResume clears it
     * every time, so one tap is accepted per visit to this screen.
     */
    private boolean permissionRequested = false;

    @Override
    protected void bindViews() {
        setContentView(R.layout.activity_postcard_list);
    }

    @Override
    protected void setupViews() {
        // Both views are looked up here because loadData configures recyclerView and
        // postListChanged later adds the error tip to rootLayout.
        recyclerView = findViewCompat(R.id.postcard_listview);
        rootLayout = findViewCompat(R.id.root_layout);

    }


    @Override
    protected void loadData() {

        // The same view model instance feeds the adapter, receives refresh and load-more requests,
        // and is passed on to the next screen after a tap.
        viewModel = new PostcardListViewModel();
        adapter = new PostcardListAdapter(viewModel);

        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new SpaceItemDecoration(this, 1));
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadAnimator(true);
        recyclerView.setLoadLayoutResource(R.layout.poster_loading);  //设置加载View
        recyclerView.setOnListLoadListener(this);  //尾自动更多加载监听
        recyclerView.setOnRefreshListener(this);   //下拉刷新监听
        // The footer shows black loading text while more items load and a separate text once
        // loading reports completion.
        LoadConfig loadConfig = recyclerView.getLoadConfig();  //加载配置
        loadConfig.setLoadTextColor(Color.BLACK);
        loadConfig.setLoadText(getString(R.string.loading));
        loadConfig.setLoadCompletedText(getString(R.string.poster_load_complete)); //加载完成

        adapter.setOnItemClickListener(new PostcardListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final View view, final int position) {

                if (!permissionRequested) {
                    permissionRequested = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    }

                    // The item is opened only after READ_EXTERNAL_STORAGE is granted; on denial a
                    // toast is shown and permissionRequested stays set until the next onResume.
                    permissionHelper.request(new PermissionCallback(android.Manifest.permission.READ_EXTERNAL_STORAGE) {
                        @Override
                        protected void onGranted() {
                            MediaUpdateService.start(activity, true);

                            // the cover image is the first child of the clicked item, if present
                            ImageView coverView = null;
                            // A null cover is passed on as is; PostcardPreviewActivity.start2
                            // treats null as having no source view to animate from and loads the
                            // cover another way.
                            if (view instanceof ViewGroup) {
                                ViewGroup container = (ViewGroup) view;
                                if (container.getChildCount() > 0 && container.getChildAt(0) instanceof ImageView) {
                                    coverView = (ImageView) container.getChildAt(0);
                                }
                            }

                            // An already available template goes straight to the editor; otherwise
                            // the preview screen opens, and the download is started from there.
                            if (viewModel.currentTemplateIsExists())
                                PosterEditActivity.start(PostcardListActivity.this, viewModel, coverView);
                            else PostcardPreviewActivity.start2(PostcardListActivity.this, viewModel, coverView);

                            // Passing 0 for both animations turns off the default window
                            // transition when the next screen opens.
                            overridePendingTransition(0, 0);

                        }

                        @Override
                        protected void onDenied() {
                            showToast(getString(R.string.no_permission));
                        }
                    });
                }
            }
        });
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, PosterSelectorActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // viewModel is assigned only in loadData, hence the null check before clearing it.
        if (viewModel != null) {
            viewModel.clear();
        }
    }

    /**
     * Handles the outcome of a refresh or load-more. Every indicator change is posted with a 500
     * ms delay on the list view. Dismissable results stop the pull-to-refresh spinner, successes
     * redraw the whole grid and end the load footer, and failures stop both spinners.
     */
    @Subscribe
    public void postListChanged(OperationResult result) {
        if (result.isDismissable())
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setRefreshing(false);
                }
            }, 500);

        if (result.isSuccessful()) {
            adapter.notifyDataSetChanged();
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setLoading(false, true);
                }
            }, 500);
        } else {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setRefreshing(false);
                    recyclerView.setLoading(false, false);
                }
            }, 500);

            // The retry tip is added only when the failure left the list empty and no tip is
            // already on screen, so repeated failures do not stack tips.
            if (viewModel.posterCount() == 0 && errorTipView == null) {
                NetworkErrorTipView tipView = new NetworkErrorTipView(this);
                tipView.setType(0);
                // Tapping the tip shows the spinner, asks the view model to reload from the start
                // and removes the tip; clearing errorTipView lets a later failure add a new one.
                tipView.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.setRefreshing(true);
                            }
                        });
                        viewModel.initPostCardSources();
                        rootLayout.removeView(errorTipView);
                        errorTipView = null;
                    }
                });
                rootLayout.addView(tipView);
                // The cast relies on rootLayout giving its children RelativeLayout params. The
                // rule centres the tip, its height is 44 dp converted to pixels (88 px at density
                // 2.0), and its width is the full screen width.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tipView.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_IN_PARENT);

                float density = PotoApplication.getAppContext().getResources().getDisplayMetrics().density;
                params.height = (int) (44 * density);
                params.width = ScreenUtil.getScreenWidth();
                errorTipView = tipView;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needRefresh) {
            // post defers showing the spinner until the list view has been attached and can run
            // queued work.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setRefreshing(true);
                }
            });
        }

        needRefresh = false;
        permissionRequested = false;
    }

    /**
     * Pull-to-refresh asks the view model to rebuild the poster sources from the beginning.
     */
    @Override
    public void onRefresh() {
        viewModel.initPostCardSources();
    }

    // load more at the end of the list
    @Override
    public void onListLoad() {
        viewModel.getPostCardInfoListLoadMore();
    }
}
