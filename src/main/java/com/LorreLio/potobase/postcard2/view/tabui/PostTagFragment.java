/*
 * Shows the posters of one tag in a two-column grid, reading and loading through the view model
 * shared by its host. Pull-to-refresh calls initPostCardSources and reaching the list end calls
 * getPostCardLoadMoreByTag, both with this page's tag. Results come back on the bus as
 * OperationResult events whose message is the tag, so each page reacts only to its own loads.
 * Tapping a card or its badge first makes that poster the model's current one, then requests
 * storage read permission, and only then opens the editor, the preview, the purchase screen or a
 * download; clickLocked blocks further taps until the next onResume.
 */
package com.LorreLio.potobase.postcard2.view.tabui;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.AndroidException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.AdDownLoadActivity;
import com.LorreLio.potobase.activity.PlusDetailActivity;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtil;
import com.LorreLio.potobase.config.AdFromKeys;
import com.LorreLio.potobase.postcard2.view.PostcardPreviewActivity;
import com.LorreLio.potobase.postcard2.view.PosterEditActivity;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModel;
import com.LorreLio.potobase.service.MediaUpdateService;
import com.LorreLio.potobase.utils.AnalyticsTracker;
import com.LorreLio.potobase.utils.FeedbackPrompt;
import com.LorreLio.potobase.utils.PrefsUtil;
import com.LorreLio.potobase.utils.ScreenUtil;
import com.LorreLio.potobase.utils.StringUtils;
import com.LorreLio.potobase.utils.billing.BillingManager;
import com.LorreLio.potobase.utils.click.ClickListener;
import com.LorreLio.potobase.utils.download.DownloadEventBus;
import com.LorreLio.potobase.utils.bitmap.BitmapSaver;
import com.LorreLio.potobase.utils.permission.PermissionCallback;
import com.LorreLio.potobase.widget.NetworkErrorTipView;
import com.LorreLio.potobase.widget.recyclerview.WrapContentGridLayoutManager;
import com.mylhyl.crlayout.SwipeRefreshAdapterView;
import com.mylhyl.crlayout.SwipeRefreshRecyclerView;
import com.mylhyl.crlayout.internal.LoadConfig;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PostTagFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        SwipeRefreshAdapterView.OnListLoadListener {

    /**
     * Set in onAttach and cleared in onDetach. Handlers check isAdded before they touch it.
     */
    private PosterHost host;

    /**
     * Invoked by a card's click handler once the handler has updated the model's current id, so
     * the listener can query the current template.
     */
    interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    // Updates the list once the load result for this fragment's tag arrives.
    @Subscribe
    public void postChanged(final OperationResult operationResult) {
        if("Featured".equals(operationResult.getMessage())){
            Log.e("ssoo", "post chagned");
        }
        if (isAdded() == false) {
            return;
        }
        // Results built without a message are ignored here.
        if (operationResult.isMessageEmpty()) {
            return;
        }
        // A different tag means another page's load, and this page does nothing.
        if (operationResult.getMessage().equals(getPostTag())) {
            if (operationResult.isSuccessful()) {
                if("Featured".equals(operationResult.getMessage())){
                    Log.e("ssoo", "surrcess");
                }
                // Redraws the whole list from the model, which now holds the loaded posters.
                posterAdapter.notifyDataSetChanged();
                // On both success and failure the spinners stop 500 ms after the result arrives;
                // only the second setLoading argument differs.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if("Featured".equals(operationResult.getMessage())){
                            Log.e("ssoo", "setrefershing false");
                        }
                        recyclerView.setLoading(false, true);
                        recyclerView.setRefreshing(false);
                    }
                }, 500);

            } else {
                if("Featured".equals(operationResult.getMessage())){
                    Log.e("ssoo", "not surrcess");
                }
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if("Featured".equals(operationResult.getMessage())){
                            Log.e("ssoo", "setrefershing false");
                        }
                        recyclerView.setRefreshing(false);
                        recyclerView.setLoading(false, false);
                    }
                }, 500);
                // The error tip appears only when the model holds no posters at all, and only
                // once, because errorTipView stays set while the tip is shown.
                if (host.getViewModel().posterCount() == 0) {
                    if (errorTipView == null) {
                        errorTipView = new NetworkErrorTipView(getActivity());
                        errorTipView.setType(0);
                        errorTipView.setOnClickListener(new ClickListener() {
                            @Override
                            public void onViewClick(View v) {
                                // The spinner is started from a post, so it runs after this click
                                // handler returns.
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        recyclerView.setRefreshing(true);
                                    }
                                });
                                // Retry reloads this tag. The tip is removed at once, and a later
                                // failure re-adds it if the list is still empty.
                                host.getViewModel().initPostCardSources(getPostTag());
                                rootLayout.removeView(errorTipView);
                                errorTipView = null;
                            }
                        });
                        rootLayout.addView(errorTipView);
                        // Centering and size are set on the tip's layout params after it has been
                        // added to rootLayout, and this cast relies on rootLayout being a
                        // RelativeLayout.
                        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) errorTipView.getLayoutParams();
                        relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        float density = PotoApplication.getAppContext().getResources().getDisplayMetrics().density;
                        // Converts 44 dp to pixels, for example 88 px at density 2.0.
                        relativeLayoutParams.height = (int) (44 * density);
                        relativeLayoutParams.width = ScreenUtil.getScreenWidth();
                    }
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        if (isAdded() == false) {
            return;
        }
        // Reloads this tag from the start, and the outcome arrives in postChanged.
        host.getViewModel().initPostCardSources(getPostTag());
    }

    @Override
    public void onListLoad() {
        if (isAdded() == false) {
            return;
        }
        // Asks the model for the next batch of this tag, and the outcome arrives in postChanged.
        host.getViewModel().getPostCardLoadMoreByTag(getPostTag());
    }

    private void incrementDownloadCount() {
        // Persists a running total of finished downloads.
        int downCount = PrefsUtil.getDownCount() + 1;
        PrefsUtil.setDownCount(downCount);
    }

    private PostcardAdapter posterAdapter;
    private SwipeRefreshRecyclerView recyclerView;
    private RelativeLayout rootLayout;
    private NetworkErrorTipView errorTipView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host comes from the activity, but a parent fragment that implements PosterHost wins
        // because it is checked second.
        if (context instanceof PosterHost) {
            this.host = (PosterHost) context;
        }
        if (getParentFragment() instanceof PosterHost) {
            this.host = (PosterHost) getParentFragment();
        }
    }

    @Override
    public void onDetach() {
        this.host = null;
        super.onDetach();
    }

    /**
     * Position of the last tapped card whose template was missing, with -1 meaning none.
     */
    private int lastClickedPosition = -1;
    /**
     * Set by the first tap so that a second tap cannot start another permission request or screen.
     */
    private boolean clickLocked = false;
    /**
     * Stays true while the view is new, so the first onResume starts a refresh. onCreateView
     * resets it whenever the view is recreated.
     */
    private boolean firstLoad = true;


    /**
     * The tag is stored in the arguments so the fragment can read it again after the pager or the
     * system recreates it.
     */
    public static PostTagFragment newInstance(String tag) {
        Bundle args = new Bundle();
        args.putString("tag", tag);
        PostTagFragment fragment = new PostTagFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private String postTag;

    /**
     * Read from the arguments once, then cached.
     */
    private String getPostTag() {
        if (postTag == null) {
            postTag = getArguments().getString("tag", "");
        }
        return postTag;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_posttag, container, false);
        firstLoad = true;
        recyclerView = findView(view, R.id.postcard_listview);
        rootLayout = findView(view, R.id.root_layout);
        // The adapter needs the host's model, so host must already be set; onAttach sets it before
        // onCreateView.
        posterAdapter = new PostcardAdapter(host.getViewModel(), getPostTag());
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getActivity(), 2));
        recyclerView.setAdapter(posterAdapter);
        recyclerView.setLoadAnimator(true);
        recyclerView.setLoadLayoutResource(R.layout.poster_loading);
        recyclerView.setOnListLoadListener(this);
        recyclerView.setOnRefreshListener(this);
        LoadConfig loadConfig = recyclerView.getLoadConfig();
        loadConfig.setLoadTextColor(Color.BLACK);
        loadConfig.setLoadText(getString(R.string.loading));
        loadConfig.setLoadCompletedText(getString(R.string.poster_load_complete));
        posterAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(final View view, final int position) {
                // Taps that arrive after the fragment is detached are dropped.
                if (!isAdded()) {
                    return;
                }

                if (clickLocked) {
                    return;
                }
                clickLocked = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                }
                // Everything that follows runs only after read-storage permission is granted, and
                // a denial only shows a toast.
                host.getHostActivity().getPermissionHelper().request(new PermissionCallback(Manifest.permission.READ_EXTERNAL_STORAGE) {
                    @Override
                    protected void onGranted() {
                        if (isAdded()) {
                            MediaUpdateService.start(getActivity(), true);
                            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                            // The card's click handler set the current template just before this
                            // listener ran.
                            if (host.getViewModel().currentTemplateIsExists()) {
                                PosterEditActivity.start(getActivity(), host.getViewModel(), imageView);
                            } else {
                                // Remembered so that onResume can redraw this card when the user
                                // comes back from the preview or purchase screen.
                                lastClickedPosition = position;
                                //需要引导下载的用户，点击进入购买界面或查看海报预览页面
                                if (host.getViewModel().isCurrentTemplateNeedVip()) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("pos", "home");
                                    AnalyticsTracker.getInstance(getContext()).logEvent("IAP_RES_POSTER", bundle);
                                    if (BillingManager.getInstance().isVip()) {
                                        PostcardPreviewActivity.start2(getActivity(), host.getViewModel(), imageView);
                                    } else {
                                        PlusDetailActivity.start(getActivity(), "Poster", "poster_list");
                                    }
                                } else {
                                    PostcardPreviewActivity.start2(getActivity(), host.getViewModel(), imageView);
                                }
                            }

                            // Suppresses the transition animation of the screen that was just
                            // started.
                            getActivity().overridePendingTransition(0, 0);
                        }


                    }

                    @Override
                    protected void onDenied() {
                        showToast(getString(R.string.no_permission));
                    }
                });
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after the view is built starts a refresh. It is posted so it runs after
        // the current pass, not inside onResume.
        if (firstLoad) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if(getPostTag().equals("Featured")){
                        Log.e("ssoo", "refreshing");
                    }
                    recyclerView.setRefreshing(true);
                }
            });
        } else {
            // On later resumes the Downloaded page reloads in full, while other pages only redraw
            // the last tapped card.
            if (getPostTag().equals("Downloaded")) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setRefreshing(true);
                    }
                });
            } else {
                // The card is redrawn only while its index is still in range; for example,
                // position 5 with 4 items is skipped.
                if (posterAdapter != null && lastClickedPosition >= 0 && posterAdapter.getItemCount() > lastClickedPosition) {
                    posterAdapter.notifyItemChanged(lastClickedPosition);
                }
            }
        }
        firstLoad = false;
        // Unlocks taps on every resume, including the return from any screen that a tap opened.
        clickLocked = false;
    }

    private boolean shouldShowRate() {
        // Never asks for a rating during the feedback cooldown; outside it, FeedbackPrompt
        // decides.
        return FeedbackPrompt.isInFeedbackCooldown() ? false : FeedbackPrompt.shouldAskRating();
    }

    /**
     * Binds the model's posters for this page's tag, fetching the count and each cell's data from
     * the model by position and tag.
     */
    private class PostcardAdapter extends RecyclerView.Adapter {
        /**
         * Held weakly. Once the model is gone, the adapter reports no items and binds nothing.
         */
        private WeakReference<PostcardListViewModel> modelRef = null;
        private ItemClickListener itemClickListener;

        /**
         * Set by the download listener on success, and read by the progress screen's callback to
         * choose between opening the editor and cancelling.
         */
        private boolean hasDownloaded = false;

        void setItemClickListener(ItemClickListener listener) {
            this.itemClickListener = listener;
        }

        public PostcardAdapter(PostcardListViewModel model, String postTag) {
            modelRef = new WeakReference<PostcardListViewModel>(model);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_card_item, parent, false);
            return new PosterViewHolder(view);
        }


        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder oHolder, int position) {
            final PosterViewHolder holder = (PosterViewHolder) oHolder;
            final PostcardListViewModel model = modelRef.get();
            if (model == null) {
                return;
            }

            String imageUrl = model.coverUriAtIndex(position, getPostTag());
            if (imageUrl != null && !imageUrl.startsWith("http")) {
                imageUrl = "file://" + imageUrl;
            }

            // Holders are reused, so the scale type and new badge are reset before this poster's
            // state is applied.
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
            holder.newBadge.setVisibility(View.GONE);
            // A missing template gets the plus badge when getIsVip is 1 and the download badge
            // otherwise, plus the new badge when getIsNew is 1. An existing template always gets
            // the done badge.
            if (!model.isTemplateExist(position, getPostTag())) {
                if (model.getIsVip(position, getPostTag()) == 1) {
                    holder.vipBadge.setImageResource(R.drawable.poster_plus);
                } else {
                    holder.vipBadge.setImageResource(R.drawable.store_download);
                }
                if (model.getIsNew(position, getPostTag()) == 1) {
                    holder.newBadge.setVisibility(View.VISIBLE);
                }
            } else {
                holder.vipBadge.setImageResource(R.drawable.store_download_done_tran);
            }

            // This handler uses the position captured at bind time.
            holder.vipBadge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!isAdded()) {
                        return;
                    }
                    if (clickLocked) {
                        return;
                    } else {
                        clickLocked = true;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    }

                    if (model.getEntity(position, getPostTag()) != null) {
                        // Makes the tapped poster current before the checks below, all of which
                        // read the current template.
                        model.setCurrentId(model.getEntity(position, getPostTag()).realmGet$id());
                    }
                    host.getHostActivity().getPermissionHelper().request(new PermissionCallback(Manifest.permission.READ_EXTERNAL_STORAGE) {
                        @Override
                        protected void onGranted() {
                            if (isAdded()) {
                                MediaUpdateService.start(getActivity(), true);
                                ImageView imageView = (ImageView) holder.itemView.findViewById(R.id.imageView);
                                // An existing template opens the editor. Otherwise a poster that
                                // needs VIP is downloaded only for VIP users, and other users go
                                // to the purchase screen; any other poster is downloaded.
                                if (model.currentTemplateIsExists()) {
                                    PosterEditActivity.start(getActivity(), model, imageView);
                                } else {
                                    if (model.isCurrentTemplateNeedVip()) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("pos", "home");
                                        AnalyticsTracker.getInstance(getContext()).logEvent("IAP_RES_POSTER", bundle);
                                        if (BillingManager.getInstance().isVip()) {
                                            downloadPoster(model, position);
                                        } else {
                                            PlusDetailActivity.start(getActivity(), "Poster", "poster_list");
                                        }
                                    } else {
                                        downloadPoster(model, position);
                                    }
                                }
                                getActivity().overridePendingTransition(0, 0);
                            }
                        }

                        @Override
                        protected void onDenied() {
                            showToast(getString(R.string.no_permission));
                        }
                    });
                }
            });

            final String url = imageUrl;
            // Covers load at RGB_565 into a square half the screen wide, for example 540 by 540 px
            // on a 1080 px screen, and the placeholder shows until then.
            Picasso.with(PotoApplication.getAppContext()).load(imageUrl).config(Bitmap.Config.RGB_565).resize(ScreenUtil.getScreenWidth() / 2, ScreenUtil.getScreenWidth() / 2).centerCrop()
                    .placeholder(R.drawable.placeholder).noFade().into(holder.imageView, new Callback() {
                @Override
                public void onSuccess() {
                    // Switches to center crop only once the real image is in place.
                    holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    // Writes the decoded bitmap to the cache on the io scheduler, off the main
                    // thread.
                    Observable.just(((BitmapDrawable) holder.imageView.getDrawable()).getBitmap()).observeOn(Schedulers.io()).subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            Bitmap bitmap = (Bitmap) o;

                            // The cache name is the URL from its last slash onward, slash
                            // included, so .../covers/a.jpg gives /a.jpg. A URL without a slash is
                            // not cached.
                            int i = url.lastIndexOf("/");
                            if (i != -1) {
                                String name = url.substring(i);
                                if (!StringUtils.isEmpty(name)) {
                                    BitmapSaver.saveToCache(bitmap, name, false);
                                }
                            }

                        }
                    });

                }

                @Override
                public void onError() {

                }
            });
            holder.cardView.setTag(position);
        }

        /**
         * Starts downloading the current template and opens the progress screen, which reports
         * back through onResult when it closes.
         */
        private void downloadPoster(final PostcardListViewModel model, final int position) {
            // Reset so that a result from an earlier download cannot count for this one.
            hasDownloaded = false;
            model.downloadCurrentTemp(new DownloadEventBus.DownloadListener() {
                @Override
                public void onProgress(String url, long current, long total) {
                    // Percent done, for example 512 of 2048 gives 25.
                    AdDownLoadActivity.updateProgress((int) ((float) current / total * 100));
                }

                @Override
                public void onComplete(String url, AndroidException error, String filePath) {
                    if (error != null) {
                        // A value of -1 tells the progress screen that the download failed.
                        AdDownLoadActivity.updateProgress(-1);
                        AdDownLoadActivity.updateProgress(-1);
                        PostTagFragment.this.showToast(error.getCause().getMessage());
                    } else {
                        incrementDownloadCount();
                        // Marks the download as finished, for onResult.
                        hasDownloaded = true;

                        AdDownLoadActivity.updateProgress(100);
                    }
                }
            });

            AnalyticsTracker.getInstance(getContext()).logEvent("Dis_Pos_Dow");
            AnalyticsTracker.getInstance(PotoApplication.instance).logEvent(AdFromKeys.downloadAdFrom, getClass().getSimpleName());

            AdDownLoadActivity.start(13, getActivity(), ResourceUtil.getString2(R.string.downloading),
                    getString(R.string.installed), model.currentCoverUri(), new AdDownLoadActivity.DownloadCallback() {
                        @Override
                        public void onResult(boolean click) {
                            // After a successful download the card is redrawn with the done badge.
                            // Then either the rating dialog opens, and dismissing it opens the
                            // editor, or the editor opens directly when click is true. Without a
                            // finished download, the transfer is cancelled.
                            if (hasDownloaded) {
                                notifyItemChanged(position);
                                // Both branches cast the host activity to
                                // BasePosterSelectorActivity, so this path needs that host type.
                                if (shouldShowRate()) {
                                    ((BasePosterSelectorActivity) host.getHostActivity()).showRateDialog();
                                } else {
                                    if (click) {
                                        ((BasePosterSelectorActivity) host.getHostActivity()).onRateDismissed();
                                    }
                                }
                            } else {
                                if (model != null) {
                                    model.cancelDownload();
                                }
                            }
                        }
                    });
        }

        @Override
        public int getItemCount() {
            PostcardListViewModel model = modelRef.get();
            if (model == null) {
                return 0;
            } else {
                // Counts only the posters of this page's tag.
                return model.posterCount(getPostTag());
            }
        }

        private class PosterViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public ImageView vipBadge;
            public ImageView newBadge;
            CardView cardView;

            PosterViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.imageView);
                cardView = (CardView) itemView.findViewById(R.id.cardview_bg);
                newBadge = (ImageView) itemView.findViewById(R.id.img_isnew);
                vipBadge = (ImageView) itemView.findViewById(R.id.img_isvip);
                cardView.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        // The position is read at click time, so it reflects changes made since
                        // the card was bound.
                        int position = getAdapterPosition();
                        if (itemClickListener != null) {
                            PostcardListViewModel model = modelRef.get();
                            // When there is no entity at that position, the previous current id
                            // stays and the listener is still called.
                            if (model != null && model.getEntity(position, getPostTag()) != null) {
                                model.setCurrentId(model.getEntity(position, getPostTag()).realmGet$id());
                            }
                            itemClickListener.onItemClick(v, position);
                        }
                    }
                });
            }
        }

    }

    /**
     * Implemented by the activity or a parent fragment. getViewModel returns the shared
     * view model.
     */
    public interface PosterHost {
        PostcardListViewModel getViewModel();

        BaseActivity getHostActivity();
    }
}
