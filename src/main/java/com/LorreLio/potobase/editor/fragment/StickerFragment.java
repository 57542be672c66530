/*
 * Shows a sticker picker: a three-column grid of sticker images beside a vertical index of sticker
 * bundles, whose first row opens the store. Worker threads build the bundle list, and the
 * main-thread handler fills the shared bundles and imageInfos lists that both adapters read. Grid
 * positions follow bundle order, so an index position and a grid offset convert into each other by
 * summing bundle image counts. selectedId links the two lists: grid scrolling updates it unless
 * programmaticScroll is set, and index taps or store results set it and jump the grid. Finished
 * downloads start reloads, which the loaded flag keeps to one at a time while touches on both
 * lists are consumed.
 */
package com.LorreLio.potobase.editor.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.base.ResourceUtil;
import com.LorreLio.potobase.editor.activity.EditorHost;
import com.LorreLio.potobase.editor.color.ColorListener;
import com.LorreLio.potobase.entity.MaterialOriginType;
import com.LorreLio.potobase.entity.StickerBundle;
import com.LorreLio.potobase.entity.StickerImageInfoBundle;
import com.LorreLio.potobase.newcollage.view.ItemClickListener;
import com.LorreLio.potobase.shop.view.StoreMainActivity;
import com.LorreLio.potobase.shop.view.StoreMaterialDetailActivity;
import com.LorreLio.potobase.utils.AnalyticsTracker;
import com.LorreLio.potobase.utils.FontManager;
import com.LorreLio.potobase.utils.StickerManager;
import com.LorreLio.potobase.utils.TextViewUtils;
import com.LorreLio.potobase.utils.billing.BillingManager;
import com.LorreLio.potobase.utils.download.DownloadEventBus;
import com.LorreLio.potobase.utils.click.ClickListener;
import com.LorreLio.potobase.utils.image.ImageLoaderFactory.ImageLoader;
import com.LorreLio.potobase.utils.display.DensityUtils;
import com.LorreLio.potobase.utils.network.NetworkManager;
import com.LorreLio.potobase.widget.recyclerview.SpaceItemDecoration;
import com.LorreLio.potobase.widget.recyclerview.WrapContentGridLayoutManager;
import com.LorreLio.potobase.widget.recyclerview.WrapContentLinearLayoutManager;
import com.LorreLio.potobase.widget.zoomlayout.CycleRingProgressBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class StickerFragment extends BaseFragment {

    private final String logTag = getClass().getName();

    private Context context;

    /**
     * Created on the first load's worker thread, then cleared and refilled in place on the main
     * thread by LOAD_COMPLETE. imageInfos is every bundle's image list joined in bundle order,
     * which countImagesBefore and findBundleIndex depend on.
     */
    private List<StickerImageInfoBundle> imageInfos;
    private List<StickerBundle> bundles;
    private WrapContentGridLayoutManager gridLayoutManager;
    private RecyclerView filterPanel, filterIndex;

    private ColorListener editorCallback;

    private StickerGridAdapter stickerAdapter;
    private StickerIndexAdapter indexAdapter;

    private Subscription eventSubscription;

    private final String refreshAction = "com.toptech.collage.refresh";

    private String sourcePage;

    /**
     * A height above zero is applied to the root view in onCreateView. from becomes sourcePage,
     * which picks the type passed to the store detail screen.
     */
    public static StickerFragment newInstance(int height, String from) {
        Bundle bundle = new Bundle();
        bundle.putInt("ehgiht", height);
        bundle.putString("from", from);
        StickerFragment fragment = new StickerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the server-bundle click, which does nothing once onDetach has set it to null.
        this.context = context;

        // Set only when the host implements ColorListener; without it, taps on grid cells do
        // nothing.
        if (context instanceof ColorListener) {
            this.editorCallback = (ColorListener) context;
        }

        // Listens to download progress from attach until detach, with events delivered on the main
        // thread. bundleIds, replaced after each load, decides which downloads matter.
        eventSubscription = DownloadEventBus.toObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                // The cast requires every event on the bus to be a DownloadProgress.
                handleProgress((DownloadEventBus.DownloadProgress) o);
            }

            public void handleProgress(DownloadEventBus.DownloadProgress progress) {
                // reload once a download of one of the shown bundles has finished
                if (bundleIds.contains(progress.id) && progress.total > 0 && progress.downloaded == progress.total) {
                    // reloadData returns at once while a reload is running, so repeated completion
                    // events start at most one load at a time.
                    reloadData();
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
        this.editorCallback = null;

        // After this, no download event can start a reload while context is null.
        if (eventSubscription != null && !eventSubscription.isUnsubscribed()) {
            eventSubscription.unsubscribe();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private boolean loading;

    @Override
    public void onCreate(@android.support.annotation.Nullable Bundle bundle) {
        super.onCreate(bundle);

        // Runs the first loadBundles off the main thread. Both lists are created on this thread,
        // and the adapters that read them are built only after LOAD_BUNDLE arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                imageInfos = new ArrayList<>();
                bundles = new ArrayList<>();

                bundles.addAll(loadBundles());
                imageInfos.addAll(collectImageInfos(bundles));
                try {
                    // LOAD_BUNDLE is sent no sooner than 300 ms after the data is ready; an
                    // interrupt only cuts the wait short.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // handler was created with the looper of the thread that constructed the fragment,
                // so setupAdapters runs on that thread and can touch views.
                handler.sendEmptyMessage(LOAD_BUNDLE);
            }
        }).start();
    }

    /**
     * Volatile because loading threads write it and main-thread download callbacks read it.
     */
    private volatile Set<Integer> bundleIds = new HashSet<>();

    /**
     * A null list leaves the previous ids in place. Otherwise a new set replaces the old one, so
     * the main thread never reads a set that a loading thread is filling.
     */
    private void collectIds(List<StickerBundle> bundleList) {
        if (bundleList != null) {
            Set<Integer> ids = new HashSet<>();
            for (int i = 0; i < bundleList.size(); i++) {
                ids.add(bundleList.get(i).getId());
            }
            bundleIds = ids;
        }
    }


    @android.support.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker, container, false);
        if (getArguments() != null) {
            // A key that is missing or a height of zero keeps the layout's own height.
            int height = getArguments().getInt("ehgiht", 0);
            sourcePage = getArguments().getString("from");
            if (height > 0) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // With a null container the inflated root has no layout params, so full-width
                // FrameLayout params with the requested height are built; otherwise only the
                // height is replaced.
                if (params == null) {
                    params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                } else {
                    params.height = height;
                }
                view.setLayoutParams(params);
            }
        }
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        filterPanel = (RecyclerView) view.findViewById(R.id.filter_panel);
        filterIndex = (RecyclerView) view.findViewById(R.id.filter_index);
        initRecyclerViews();
    }

    private void initRecyclerViews() {
        // Three columns scrolling vertically, one cell per entry in imageInfos.
        gridLayoutManager = new WrapContentGridLayoutManager(getActivity(), 3, WrapContentGridLayoutManager.VERTICAL, false);
        filterPanel.setLayoutManager(gridLayoutManager);
        filterPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch while a reload runs, so neither list can be scrolled or
                // tapped while bundles and imageInfos are refilled.
                return !loaded;
            }
        });
        filterPanel.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Maps the first visible grid cell to a bundle index. If no bundle matches,
                // findBundleIndex returns bundles.size(), getIdAt turns that into -1, and the
                // selection stays as it is.
                int index = indexAdapter.findBundleIndex(((WrapContentGridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
                // Skipped while programmaticScroll is set, so grid jumps made by index taps or
                // reloads do not overwrite the chosen bundle.
                if (indexAdapter.getIdAt(index) >= 0 && selectedId != indexAdapter.getIdAt(index) && !programmaticScroll) {
                    selectedId = indexAdapter.getIdAt(index);
                    indexAdapter.refreshIndex();
                }
            }
        });

        filterIndex.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !loaded;
            }
        });
        // A single vertical column with 4 dp spacing between rows.
        filterIndex.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), WrapContentGridLayoutManager.VERTICAL, false));
        filterIndex.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(4.0F)));
    }

    // LOAD_BUNDLE: first load done, create adapters; LOAD_COMPLETE: reload done, refresh and restore the position
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // LOAD_BUNDLE follows the first load and only creates the adapters. LOAD_COMPLETE
            // refills both lists with the reloaded bundles, rebinds them, sets loaded at once, and
            // scrolls the grid to the selected bundle 200 ms later. programmaticScroll is cleared
            // only if that bundle is found.
            if (msg.what == LOAD_BUNDLE) {
                setupAdapters();
            } else if (msg.what == LOAD_COMPLETE) {
                bundles.clear();
                bundles.addAll((List<StickerBundle>) msg.obj);
                imageInfos.clear();
                imageInfos.addAll(collectImageInfos(bundles));
                indexAdapter.refreshIndex();
                stickerAdapter.notifyDataSetChanged();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // index is a position in the index list, the bundle's list index plus one
                        // for the store row. The loop does not break, so with duplicate ids the
                        // last match wins.
                        int index = -1;
                        for (int i = 0; i < bundles.size(); i++) {
                            if (selectedId == bundles.get(i).getId()) {
                                index = i + 1;
                            }
                        }

                        // index is either -1 or at least 1, so the check passes only when the
                        // selected bundle is still in the reloaded list.
                        if (index >= 0 && index < indexAdapter.getItemCount() && index != 0) {
                            // Example: image counts [4, 6, 5] with the third bundle selected give
                            // index 3. countImagesBefore(3) sums the first two bundles to 10, and
                            // the grid puts item 10 at the top.
                            gridLayoutManager.scrollToPositionWithOffset(indexAdapter.countImagesBefore(index), 0);
                            programmaticScroll = false;
                        }
                    }
                }, 200);
                loaded = true;
            }
        }
    };

    /**
     * -1 means nothing is selected. getIdAt also returns -1 for a bad index, and onScrolled
     * rejects negative ids.
     */
    private int selectedId = -1;
    /**
     * Set before jumps the code makes itself. It is cleared by the post after an index tap, or by
     * the LOAD_COMPLETE jump when the bundle is found.
     */
    private boolean programmaticScroll = false;

    private void setupAdapters() {
        stickerAdapter = new StickerGridAdapter();
        filterPanel.setAdapter(stickerAdapter);

        indexAdapter = new StickerIndexAdapter();
        indexAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Centers the tapped index row. Example: top 400, bottom 460 and a list 600 high
                // give a row center of 430; minus 300, that is a 130 px scroll down, run 150 ms
                // later.
                final int top = (view.getTop() + view.getBottom()) / 2;
                final int center = filterIndex.getHeight() / 2;
                filterIndex.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        filterIndex.smoothScrollBy(0, top - center);
                    }
                }, 150);
            }
        });
        filterIndex.setAdapter(indexAdapter);
        // With an EditorHost, the host's current sticker id becomes the selection. A reload 500 ms
        // later scrolls both lists to it, and programmaticScroll stays set so the grid jump cannot
        // change the selection.
        if (isAdded() && getActivity() instanceof EditorHost) {
            this.programmaticScroll = true;
            this.selectedId = ((EditorHost) getActivity()).getSelectedStickerId();

            filterIndex.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadData();
                }
            }, 500);
        }

    }

    /**
     * Message codes for the handler: the first load finished, and a reload finished with the new
     * list in msg.obj.
     */
    private final static int LOAD_BUNDLE = 1, LOAD_COMPLETE = 2;

    /**
     * Called only from worker threads, by onCreate and reloadData. The result lists downloaded
     * bundles, then local ones, then the server bundles FontManager derives from the packs and the
     * bundles already gathered. That order fixes the order of the index and of the grid.
     */
    private List<StickerBundle> loadBundles() {
        List<StickerBundle> list = new ArrayList<>();

        List packs = NetworkManager.getInstance().getStickerList();
        StickerManager.getInstance().setServerStickers(packs);
        List<StickerBundle> stickerBundles = StickerManager.getInstance().getDownloadedBundles();
        FontManager.getInstance().prepareBundles(stickerBundles);


        list.addAll(stickerBundles);
        list.addAll(StickerManager.getInstance().getLocalBundles());
        list.addAll(FontManager.getInstance().collectServerBundles(list, packs));


        // Refreshed on every load, so download events are matched against the bundles listed now.
        collectIds(list);

        return list;
    }

    /**
     * Null input gives null. Null bundles and bundles without an image list are skipped, so they
     * add no grid cells.
     */
    private List<StickerImageInfoBundle> collectImageInfos(List<StickerBundle> bundles) {
        if (bundles == null) return null;

        List<StickerImageInfoBundle> list = new ArrayList<>();
        for (int i = 0; i < bundles.size(); i++) {
            StickerBundle bundle = bundles.get(i);
            if (bundle != null) {
                if (bundle.getImageInfoList() != null) {
                    list.addAll(bundles.get(i).getImageInfoList());
                }
            }
        }

        return list;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 with a positive result_id selects that bundle and reloads, so both lists
        // jump to it once the new data arrives. Any other result only redraws the index rows.
        if (resultCode == 1) {
            if (data != null && data.getIntExtra("result_id", -1) > 0) {
                programmaticScroll = true;
                selectedId = data.getIntExtra("result_id", -1);
                reloadData();
            }
        } else if (indexAdapter != null) {
            indexAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs only while loaded is true. Clearing it blocks touches on both lists and any second
     * reload until LOAD_COMPLETE sets it back. Both lists stop scrolling first because
     * LOAD_COMPLETE refills the same list objects the adapters read; the worker only builds the
     * new bundle list and hands it over.
     */
    private void reloadData() {
        if (loaded) {
            loaded = false;
            filterIndex.stopScroll();
            filterPanel.stopScroll();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.obtainMessage(LOAD_COMPLETE, loadBundles()).sendToTarget();
                }
            }).start();
        }
    }

    /**
     * Position 0 is the store row and position p shows bundles[p - 1]. The item count is therefore
     * the bundle count plus one, and every bundle lookup subtracts one.
     */
    private class StickerIndexAdapter extends RecyclerView.Adapter {
        private ItemClickListener itemClickListener;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createIndexHolder(viewGroup, viewType);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            // Drops the row's download subscription so a recycled row stops reacting to another
            // bundle's progress.
            recycleIndexHolder((StickerIndexViewHolder) holder);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindIndexHolder((StickerIndexViewHolder) holder, position);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            }
            return 1;
        }

        @Override
        public int getItemCount() {
            return bundles == null ? 1 : bundles.size() + 1;
        }

        /**
         * Redraws the chosen marks first, then 200 ms later on the main looper smooth-scrolls the
         * index to the selected row.
         */
        public void refreshIndex() {
            notifyDataSetChanged();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    filterIndex.getLayoutManager().startSmoothScroll(getScrollerForSelected());
                }
            }, 200);
        }

        // scrolls the selected index item to the vertical center of the list
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(filterIndex.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return ((WrapContentLinearLayoutManager) filterIndex.getLayoutManager()).computeScrollVectorForPosition(targetPosition);
            }

            @Override
            public int calculateDxToMakeVisible(View view, int snapPreference) {
                final RecyclerView.LayoutManager layoutManager = getLayoutManager();
                if (layoutManager == null || !layoutManager.canScrollVertically()) {
                    return 0;
                }
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                        view.getLayoutParams();
                final int top = layoutManager.getDecoratedTop(view) - params.topMargin;
                final int bottom = layoutManager.getDecoratedBottom(view) +
                        params.bottomMargin;
                final int start = layoutManager.getPaddingTop();
                final int end = layoutManager.getHeight() - layoutManager.getPaddingBottom();
                float padding = ResourceUtil.getDimension2(R.dimen.material_index_item_size);
                int topOffset = (int) (filterIndex.getHeight() / 2 - padding / 2);
                return calculateDtToFit(top - topOffset, bottom + topOffset, start,
                        end, snapPreference);
            }
        };

        /**
         * Targets the selected bundle's index position, or the store row at 0 when the id is not
         * listed. The loop keeps the last match for duplicate ids.
         */
        public LinearSmoothScroller getScrollerForSelected() {
            int index = -1;
            for (int i = 0; i < bundles.size(); i++) {
                if (selectedId == bundles.get(i).getId()) {
                    index = i + 1;
                }
            }

            if (index >= 0 && index < getItemCount()) {
                smoothScroller.setTargetPosition(index);
            } else {
                smoothScroller.setTargetPosition(0);
            }

            return smoothScroller;
        }

        public void setItemClickListener(ItemClickListener listener) {
            this.itemClickListener = listener;
        }

        /**
         * View type 0, used only at position 0, gets the store row; every other position gets a
         * bundle row.
         */
        public StickerIndexViewHolder createIndexHolder(ViewGroup viewGroup, int viewType) {
            StickerIndexViewHolder holder;
            if (viewType == 0) {
                holder = new SaleIndexViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_sale_index, null));
            } else {
                holder = new StickerIndexViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_sticker_index, null));
            }
            return holder;
        }

        public void recycleIndexHolder(StickerIndexViewHolder holder) {
            super.onViewRecycled(holder);
            if (holder.subscription != null && !holder.subscription.isUnsubscribed()) {
                holder.subscription.unsubscribe();
            }
        }

        /**
         * The store row shows no bundle, so there is nothing to bind.
         */
        public void bindIndexHolder(final StickerIndexViewHolder holder, final int position) {
            if (holder instanceof SaleIndexViewHolder) {
                return;
            }
            final int index = position - 1;
            final StickerBundle bundle = bundles.get(index);
            // A row subscribes again below only when its bundle has a download in progress; every
            // other row starts with the ring hidden and no chosen mark unless it is selected.
            holder.subscription = null;
            holder.progressBar.setVisibility(View.INVISIBLE);
            if (getIdAt(index) == selectedId) {
                holder.chosenIcon.setVisibility(View.VISIBLE);
            } else {
                holder.chosenIcon.setVisibility(View.GONE);
            }
            holder.needBuyIcon.setVisibility(View.GONE);

            if (bundle.getOriginType() == MaterialOriginType.OriginType.ORIGIN_SERVER) {
                // Not on the device yet: locked while Plus-only and not VIP, else to download.
                holder.needBuyIcon.setVisibility(View.VISIBLE);
                holder.needBuyIcon.setImageResource(bundle.getIsVip() > 0 && !BillingManager.getInstance().isVip()
                        ? R.drawable.store_locked : R.drawable.store_download);
                ImageLoader.with(getActivity()).load(bundle.getIcon()).dontAnimate().fitCenter().into(holder.image);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position was captured at bind time, so the bounds check guards against
                        // the bundle list having shrunk since.
                        if (context != null && position - 1 >= 0 && position - 1 < bundles.size()) {
                            String type = null;
                            // Collage, Editor and Poster map to their own types; any other
                            // sourcePage passes a null type.
                            if ("Collage".equals(StickerFragment.this.sourcePage)) {
                                type = "CollageSticker";
                            } else if ("Editor".equals(StickerFragment.this.sourcePage)) {
                                type = "EditorSticker";
                            } else if ("Poster".equals(StickerFragment.this.sourcePage)) {
                                type = "PosterSticker";
                            }
                            StickerBundle stickerBundle = bundles.get(position - 1);
                            // Request code 100; the detail screen's answer arrives in
                            // onActivityResult.
                            StoreMaterialDetailActivity.startForResult(getContext(), StickerFragment.this,
                                    stickerBundle.getId(), 100, StickerFragment.this.sourcePage, type);
                        }
                    }
                });
                final int stickerId = bundle.getId();
                // A non-null progress shows the ring at half opacity in place of the buy icon.
                // Example: 512 downloaded of 1024 sets the ring to 0.5.
                DownloadEventBus.DownloadProgress currentProgress = DownloadEventBus.getInstance().getProgress(stickerId);
                if (currentProgress != null) {
                    holder.needBuyIcon.setVisibility(View.INVISIBLE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setAlpha(0.5f);
                    holder.progressBar.setProgress((float) currentProgress.downloaded / currentProgress.total);
                    holder.subscription = DownloadEventBus.toObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Object o) {
                            handleProgress((DownloadEventBus.DownloadProgress) o);
                        }

                        public void handleProgress(DownloadEventBus.DownloadProgress progress) {
                            // Every event resets the icon for the bundle the holder shows now,
                            // read through getAdapterPosition, which can differ from the bound
                            // position after a refresh. Position 0 or -1 skips the reset.
                            if (holder.getAdapterPosition() > 0) {
                                StickerBundle stickerBundle = bundles.get(holder.getAdapterPosition() - 1);
                                if (stickerBundle != null) {
                                    if (stickerBundle.getIsVip() > 0) {
                                        holder.needBuyIcon.setImageResource(R.drawable.store_locked);
                                    } else {
                                        holder.needBuyIcon.setImageResource(R.drawable.store_download);
                                    }
                                }
                            }

                            // Only events for this row's bundle move the ring; a negative
                            // downloaded count hides it.
                            if (progress.id == stickerId) {
                                if (progress.downloaded < 0) {
                                    holder.progressBar.setVisibility(View.INVISIBLE);
                                } else {
                                    float perc = (float) progress.downloaded / progress.total;
                                    holder.progressBar.setProgress(perc);
                                    if (perc == 1) {
                                        // If the fragment-level listener has already started a
                                        // reload, this call returns at once because loaded is
                                        // false.
                                        reloadData();
                                    }
                                }
                            }
                        }
                    });
                }
            } else {
                // Bundles already on the device load their cover through their package name
                // instead of from a URL.
                ImageLoader.withPackage(bundle.getPackageName()).load(bundle.getCoverUri()).dontAnimate().fitCenter().into(holder.image);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores the store entry and a bundle that is already selected.
                        // programmaticScroll is held across the grid jump so onScrolled does not
                        // replace the new selection: the jump is laid out on the next layout pass,
                        // and the flag is cleared by a post that runs after it.
                        if (position >= 0 && position < getItemCount() && position != 0 && (selectedId != getIdAt(position - 1))) {
                            programmaticScroll = true;
                            selectedId = getIdAt(position - 1);

                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(holder.itemView, position);
                            }

                            // countImagesBefore takes the index position, so the grid lands on the
                            // first image of the tapped bundle.
                            gridLayoutManager.scrollToPositionWithOffset(countImagesBefore(position), 0);
                            filterPanel.post(new Runnable() {
                                @Override
                                public void run() {
                                    programmaticScroll = false;
                                }
                            });
                            // Rebinds every row so the chosen mark moves from the old bundle to
                            // the new one.
                            notifyDataSetChanged();
                        }
                    }
                });
            }

        }

        /**
         * Takes an index-list position and returns the grid position of that bundle's first image
         * by summing the image counts of the bundles before it. Positions past the end are capped
         * at bundles.size(), and position 1 gives 0.
         */
        private int countImagesBefore(int index) {
            int count = 0;
            index = Math.min(bundles.size(), index - 1);
            for (int i = 0; i < index; i++) {
                count += bundles.get(i).getImageInfoList().size();
            }
            return count;
        }

        /**
         * Takes a bundle index, not an index-list position. Any failure, an out-of-range index
         * included, gives -1.
         */
        private int getIdAt(int index) {
            int id;
            try {
                id = bundles.get(index).getId();
            } catch (Exception e) {
                e.printStackTrace();
                id = -1;
            }
            return id;
        }

        // maps a position in the sticker grid to the bundle that contains it
        private int findBundleIndex(int gridIndex) {
            // The added two shift matches forward. With image counts [4, 6], grid position 3
            // becomes 5, stays non-negative as 1 after the first bundle and goes negative in the
            // second, giving index 1. Null bundles and null image lists are skipped.
            gridIndex += 2;
            int index = bundles.size();
            for (int i = 0; i < bundles.size(); i++) {
                StickerBundle bundle = bundles.get(i);
                if (bundle != null && bundle.getImageInfoList() != null) {
                    gridIndex -= bundle.getImageInfoList().size();
                    if (gridIndex < 0) {
                        index = i;
                        break;
                    }
                }
            }
            return index;
        }
    }

    /**
     * The store row at position 0 of the index. It tints its more-layout and opens the store main
     * screen on tap.
     */
    private class SaleIndexViewHolder extends StickerIndexViewHolder {

        public SaleIndexViewHolder(final View itemView) {
            super(itemView);
            TextViewUtils.getInstance().applyColor(findView(itemView, R.id.layout_more), Color.parseColor("#198cff"));
            itemView.setOnClickListener(new ClickListener() {
                public void onViewClick(View v) {
                    // Acts only while the fragment is added, so getContext and getActivity refer
                    // to the attached host.
                    if (isAdded()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("pos", "sticker");
                        AnalyticsTracker.getInstance(getContext()).logEvent("IAP_STROE", bundle);
                        StoreMainActivity.start(getActivity());
                    }
                }
            });
        }
    }

    /**
     * Holds the views of one index row. subscription belongs to the holder and is released when
     * the row is recycled.
     */
    private class StickerIndexViewHolder extends RecyclerView.ViewHolder {
        public ImageView image, chosenIcon, needBuyIcon;
        CycleRingProgressBar progressBar;
        Subscription subscription;

        public StickerIndexViewHolder(View itemView) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(R.id.sticker_img_gallery);
            this.chosenIcon = (ImageView) itemView.findViewById(R.id.sticker_img_chosen);
            this.needBuyIcon = (ImageView) itemView.findViewById(R.id.sticker_img_needBuy);
            progressBar = (CycleRingProgressBar) itemView.findViewById(R.id.progress_bar);
        }
    }

    /**
     * One cell per entry of imageInfos, in bundle order.
     */
    private class StickerGridAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createStickerHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindStickerHolder((StickerImageViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return imageInfos == null ? 0 : imageInfos.size();
        }

        public StickerImageViewHolder createStickerHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_sticker, parent, false);
            return new StickerImageViewHolder(view);
        }

        public void bindStickerHolder(final StickerImageViewHolder holder, int position) {
            // An empty list binds nothing.
            if (imageInfos.size() == 0) {
                return;
            }

            // The filter is set or cleared on every bind because holders are reused for different
            // images.
            if (imageInfos.get(position).isNeedBlack()) {
                holder.image.setColorFilter(Color.BLACK);
            } else {
                holder.image.setColorFilter(null);
            }

            // fit the sticker into a 100x100 dp box keeping its aspect ratio
            int width = 100, height = 100;
            // Example: 300 by 150 gives 100 by 50 and 100 by 400 gives 25 by 100; a zero side
            // keeps the 100 by 100 box.
            int w = imageInfos.get(position).getWidth();
            int h = imageInfos.get(position).getHeight();
            if (w != 0 && h != 0) {
                if (w > h) {
                    width = 100;
                    height = (int) ((float) h / w * width);
                } else {
                    height = 100;
                    width = (int) ((float) w / h * height);
                }
            }

            StickerImageInfoBundle bundle = imageInfos.get(position);
            // The dp box is converted to pixels and used as the decode size for the image.
            ImageLoader.withPackage(bundle.getPackageName()).load(Uri.parse(bundle.getPath())).override(
                    DensityUtils.dp2px(width), DensityUtils.dp2px(height)).dontAnimate().into(holder.image);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StickerImageInfoBundle bundle;
                    try {
                        // Reads the position at click time. A holder no longer in the adapter
                        // gives an out-of-range index, which is caught and reported with the
                        // missing-file toast.
                        bundle = imageInfos.get(holder.getAdapterPosition());
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(getString(R.string.file_not_exits));
                        return;
                    }
                    // Without a ColorListener host the click does nothing. A sticker whose file is
                    // unavailable gets the toast instead of reaching the editor.
                    if (editorCallback != null) {
                        if (StickerManager.isImageAvailable(bundle)) {
                            editorCallback.onStickerSelected(bundle);
                        } else {
                            showToast(getString(R.string.file_not_exits));
                        }
                    }
                }
            });
        }
    }

    private class StickerImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public StickerImageViewHolder(View itemView) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(R.id.image);
        }
    }

    /**
     * Starts true so the first reloadData, posted from setupAdapters, can run. reloadData clears
     * it, and LOAD_COMPLETE sets it again.
     */
    private boolean loaded = true;
}
