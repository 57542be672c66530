/*
 * Lets the user pick a font from two linked vertical lists: an index of font bundles headed by a
 * store entry, and a flat list of every font in those bundles. The bundle list is built on a
 * worker thread and handed back through a Handler, which refills the shared `fonts` list that both
 * adapters read. Scrolling the font list highlights the bundle of its first visible font, and
 * tapping a bundle scrolls the font list to that bundle's first font. Picking a font reports it to
 * the EditorListener. Tapping a server bundle opens its store detail screen, and a finished
 * download or a store result of 1 reloads both lists.
 */
package com.LorreLio.potobase.editor.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.editor.listener.EditorListener;
import com.LorreLio.potobase.entity.FontBundle;
import com.LorreLio.potobase.entity.FontDir;
import com.LorreLio.potobase.entity.MaterialOriginType;
import com.LorreLio.potobase.event.FontListRefreshEvent;
import com.LorreLio.potobase.newcollage.view.ItemClickListener;
import com.LorreLio.potobase.shop.view.StoreMainActivity;
import com.LorreLio.potobase.shop.view.StoreMaterialDetailActivity;
import com.LorreLio.potobase.utils.AnalyticsTracker;
import com.LorreLio.potobase.utils.FontManager;
import com.LorreLio.potobase.utils.FontDirHelper;
import com.LorreLio.potobase.utils.TextViewUtils;
import com.LorreLio.potobase.utils.billing.BillingManager;
import com.LorreLio.potobase.utils.download.DownloadEventBus;
import com.LorreLio.potobase.utils.click.ClickListener;
import com.LorreLio.potobase.utils.image.ImageLoaderFactory;
import com.LorreLio.potobase.utils.display.DensityUtils;
import com.LorreLio.potobase.utils.font.FontInfo;
import com.LorreLio.potobase.utils.font.FontNameResolver;
import com.LorreLio.potobase.utils.network.NetworkManager;
import com.LorreLio.potobase.widget.recyclerview.SpaceItemDecoration;
import com.LorreLio.potobase.widget.recyclerview.WrapContentLinearLayoutManager;
import com.LorreLio.potobase.widget.zoomlayout.CycleRingProgressBar;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Two synced lists: a left index of font bundles and a right panel of every font across all
 * bundles. The fonts list is built off the main thread and swapped in on it, and the `loaded` flag
 * blocks touches and nested reloads while that runs.
 */
public final class FontChooserFragment extends BaseFragment {

    private final String TAG = "FontChooserFragment";

    /**
     * Set in onAttach and cleared in onDetach; taps on server bundles check it for null, so a
     * detached fragment does not open the store.
     */
    private Context context;


    /**
     * Shared by both adapters, holding bundles in the order built-in, then local, then server.
     * Only the handler clears and refills it, and it does both inside one message.
     */
    private final List<FontBundle> fonts = new ArrayList<>();

    //index of the bundle highlighted in the index list.
    private int selectedIndex = -1;

    private RecyclerView indexRecycler;
    private LinearLayoutManager indexLayoutManager;
    private RecyclerView panelRecycler;
    private LinearLayoutManager panelLayoutManager;
    private PanelAdapter panelAdapter;
    private IndexAdapter indexAdapter;
    /**
     * File name of the current font. It starts as the "fontkey" argument and is replaced when a
     * font is tapped; the font row with this file name is drawn in the selected color.
     */
    private String fontKey;
    /**
     * Caller name from the "from" argument. It is passed to the store detail screen and mapped to
     * a source string there ("Collage" to "CollageFont" and so on; any other value gives null).
     */
    private String from;

    /**
     * Fragment-wide download listener, created in onAttach and ended in onDetach.
     */
    private Subscription subscription;
    /**
     * Ids of every bundle in the last built list; the fragment-wide download listener reloads only
     * for these ids. It is volatile because the loading thread swaps in a new set.
     */
    private volatile Set<Integer> fontIds = new HashSet<>();
    /**
     * Taken from the host activity if it implements EditorListener, otherwise from the parent
     * fragment. If it stays null, a font tap only updates the panel.
     */
    private EditorListener editorListener;

    /**
     * Both values go into the fragment arguments and are read back in onCreateView.
     */
    public static FontChooserFragment newInstance(String fontKey, String from) {
        Bundle bundle = new Bundle();
        bundle.putString("fontkey", fontKey);
        bundle.putString("from", from);
        FontChooserFragment fontChooserFragment = new FontChooserFragment();
        fontChooserFragment.setArguments(bundle);
        return fontChooserFragment;
    }

    /**
     * The event object is ignored, so internal callers pass null. It acts only while the fragment
     * is added and no reload is running. Clearing `loaded` first turns any further refresh into a
     * no-op and makes both lists swallow touches until message 2 sets it back.
     */
    @Subscribe
    public void refresh(FontListRefreshEvent event) {
        if (isAdded() && loaded) {
            loaded = false;
            // Stops any fling so neither list keeps scrolling over data that is about to be
            // replaced.
            panelRecycler.stopScroll();
            indexRecycler.stopScroll();
            startLoading(2);
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof EditorListener) {
            this.editorListener = (EditorListener) context;
        } else if(getParentFragment() instanceof EditorListener) {
            this.editorListener = (EditorListener) getParentFragment();
        }
        this.context = context;

        // Delivered on the main thread, where refresh touches the views. Both this listener and a
        // row's own listener may call refresh for the same download; the second call finds
        // `loaded` false and does nothing.
        subscription = DownloadEventBus.toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object obj) {
                        handleProgress((DownloadEventBus.DownloadProgress) obj);
                    }

                    public void handleProgress(DownloadEventBus.DownloadProgress info) {
                        if (fontIds.contains(info.id)) {
                            // A total of zero or less cannot mark a finished download, so the
                            // event is skipped.
                            if (info.total <= 0) return;
                            if (info.downloaded == info.total) {
                                refresh(null);
                            }
                        }
                    }
                });
    }


    @Override
    public void onDetach() {
        super.onDetach();
        editorListener = null;
        context = null;
        // Ends the listener so later download events no longer reach this fragment.
        if (subscription != null && !subscription.isUnsubscribed())
            subscription.unsubscribe();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fontpanel, container, false);
        fontKey = getArguments().getString("fontkey");
        from = getArguments().getString("from");
        indexRecycler = (RecyclerView) view.findViewById(R.id.recy_font_index);
        panelRecycler = (RecyclerView) view.findViewById(R.id.recy_font_panel);
        // The recyclers get their adapters only in setupViews, which runs when message 1 arrives
        // with the first list; until then both lists stay empty.
        startLoading(1);
        return view;
    }

    private void setupViews() {
        indexLayoutManager = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        indexRecycler.setLayoutManager(indexLayoutManager);

        // Returning true consumes the touch, so the index cannot be scrolled or tapped while a
        // reload is running.
        indexRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !loaded;
            }
        });

        indexRecycler.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(4.5f)));
        indexAdapter = new IndexAdapter();
        indexRecycler.setAdapter(indexAdapter);
        indexAdapter.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Scrolls by the distance from the tapped row's center to the list's center, which
                // leaves the row centered. For example, a row spanning 300 to 400 in a list 400
                // high gives 350 - 200 = 150. The row's bounds are read at tap time, before the
                // delayed scroll runs.
                final int top = v.getTop();
                final int bottom = v.getBottom();
                final int centerY = (top + bottom) / 2;
                final int RecyclerCenterY = indexRecycler.getHeight() / 2;
                indexRecycler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        indexRecycler.smoothScrollBy(0, centerY - RecyclerCenterY);
                    }
                }, 150);
            }
        });

        panelLayoutManager = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        panelRecycler.setLayoutManager(panelLayoutManager);
        panelAdapter = new PanelAdapter();
        panelAdapter.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Same centering as in the index list, applied to the tapped font row.
                final int top = v.getTop();
                final int bottom = v.getBottom();
                final int centerY = (top + bottom) / 2;
                final int RecyclerCenterY = panelRecycler.getHeight() / 2;
                panelRecycler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        panelRecycler.smoothScrollBy(0, centerY - RecyclerCenterY);
                    }
                }, 150);
            }
        });
        panelRecycler.setAdapter(panelAdapter);

        // Blocks touches on the font list while a reload runs, as on the index.
        panelRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !loaded;
            }
        });

        panelRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Keeps the index in step with the font list. The first visible font's flat
                // position is mapped to its bundle, and the index is redrawn only when that bundle
                // changes. selectedIndex holds a bundle index, on the same scale as bindHolder's
                // dataPosition.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int globalPosition = layoutManager.findFirstVisibleItemPosition();
                int position = indexAdapter.groupForPosition(globalPosition);
                if (selectedIndex != position) {
                    selectedIndex = position;
                    indexAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * A null list leaves the previous ids in place. Otherwise a new set replaces the old one, not
     * merged, so the main thread never reads a set that the loading thread is filling.
     */
    private void collectFontIds(List<FontBundle> bundles) {
        if (bundles != null) {
            Set<Integer> ids = new HashSet<>();
            for (int i = 0; i < bundles.size(); i++) {
                ids.add(bundles.get(i).getId());
            }
            fontIds = ids;
        }
    }

    /**
     * Runs on the loading thread. The order of the result sets the order of both lists: built-in
     * bundles, after FontManager prepares them, then local bundles, then bundles built from the
     * server font list. The ids of all of them, built-in ones included, go into fontIds before the
     * list is returned.
     */
    private List<FontBundle> buildFontList() {
        List<FontBundle> folders = new ArrayList<>();

        List netFonts = NetworkManager.getInstance().getServerFonts();
        List<FontBundle> bundledFonts = FontDirHelper.getInstance().getBuiltInBundles();
        FontManager.getInstance().prepare(bundledFonts);
        folders.addAll(bundledFonts);
        folders.addAll(FontDirHelper.getInstance().getLocalBundles());
        //server fonts
        folders.addAll(FontManager.getInstance().buildBundles(null, netFonts));
        collectFontIds(folders);
        return folders;
    }


    /**
     * Runs on the handler's looper so `fonts` is refilled with the built list, and the views are
     * set up and notified, off the loading thread. 1 means first load and builds the views; 2
     * means reload and notifies the adapters, then reopens touches and refresh.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            fonts.clear();
            fonts.addAll((List<FontBundle>) msg.obj);
            // A `what` other than 1 or 2 still replaces the list but notifies neither adapter.
            if (msg.what == 1) {
                setupViews();
            } else if (msg.what == 2) {
                if (panelAdapter != null) {
                    panelAdapter.notifyDataSetChanged();
                }
                if (indexAdapter != null) {
                    indexAdapter.notifyDataSetChanged();
                }
                // Only a reload sets this back; the first load never clears it.
                loaded = true;
            }
        }
    };

    /**
     * Starts true, and message 1 never changes it. Only a reload started through refresh blocks
     * touches and further refreshes.
     */
    private boolean loaded = true;

    /**
     * Builds the list on a new thread, then sends it with `i` to the handler, which refills `fonts`
     * where the adapters read it: 1 for first load, 2 for reload.
     */
    private void startLoading(final int i) {
        // Each call starts a new thread; refresh's `loaded` check is what keeps reloads from
        // overlapping.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.obtainMessage(i, buildFontList()).sendToTarget();
            }
        }).start();
    }

    /**
     * Index list: row 0 is the store entry, and row n shows bundle n - 1.
     */
    private class IndexAdapter extends RecyclerView.Adapter {
        private ItemClickListener listener;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((FontViewHolder) holder, position);
        }

        /**
         * A recycled row stops hearing the download of the bundle it showed.
         */
        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            if (((FontViewHolder) holder).subscription != null) {
                ((FontViewHolder) holder).subscription.unsubscribe();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public void setListener(ItemClickListener listener) {
            this.listener = listener;
        }

        public FontViewHolder createHolder(ViewGroup parent, int viewType) {
            FontViewHolder holder;
            // Only position 0 has view type 0 (see getItemViewType), and it becomes the store
            // entry row. Every other row is a bundle row holding an icon, a chosen mark, a buy
            // icon and a progress ring.
            if (viewType == 0) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_sale_index, parent, false);
                TextViewUtils.getInstance().applyColor(findView(view, R.id.layout_more), Color.parseColor("#198cff"));
                holder = new MoreViewHolder(view);
            } else {
                View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.item_font_index, parent, false);
                holder = new FontViewHolder(rootView);
                holder.thumbView = (ImageView) rootView.findViewById(R.id.sticker_img_gallery);
                holder.chosenView = (ImageView) rootView.findViewById(R.id.sticker_img_chosen);
                holder.buyView = (ImageView) rootView.findViewById(R.id.font_img_needBuy);
                holder.progressBar = (CycleRingProgressBar) rootView.findViewById(R.id.progress_bar);
            }
            return holder;
        }

        public void bindHolder(final FontViewHolder holder, int position) {

            int dataPosition = toDataPosition(position);
            // Position 0 maps to -1, so the store row keeps the state it was created with.
            if (dataPosition < 0 || holder instanceof MoreViewHolder) {
                return;
            }

            final FontBundle info = fonts.get(dataPosition);

            // Holders are recycled, so state left by a previous bundle, its download subscription
            // too, is reset before this one is bound.
            if (holder.subscription != null) {
                holder.subscription.unsubscribe();
            }
            holder.subscription = null;
            holder.progressBar.setVisibility(View.INVISIBLE);


            // selectedIndex is set by the font list's scroll listener, so the checked bundle
            // follows scrolling and not only taps.
            if (dataPosition == selectedIndex) {
                holder.chosenView.setVisibility(View.VISIBLE);
            } else {
                holder.chosenView.setVisibility(View.GONE);
            }
            holder.buyView.setVisibility(View.GONE);
            if (info.getOriginType() == MaterialOriginType.OriginType.ORIGIN_SERVER) {
                // Not on the device yet: locked while Plus-only and not VIP, else to download.
                holder.buyView.setVisibility(View.VISIBLE);
                holder.buyView.setImageResource(info.getIsVip() > 0 && !BillingManager.getInstance().isVip()
                        ? R.drawable.store_locked : R.drawable.store_download);
                ImageLoaderFactory.ImageLoader.with(getActivity()).load(info.getIcon()).into(holder.thumbView);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The bundle is looked up again from the current adapter position, minus 1
                        // for the store row, because the row may have moved since it was bound.
                        // The request code is 100, and the answer comes back through
                        // onActivityResult.
                        if (holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() < getItemCount()
                                && context != null) {
                            String source = null;
                            if ("Collage".equals(from)) {
                                source = "CollageFont";
                            } else if ("Editor".equals(from)) {
                                source = "EditorFont";
                            } else if ("Poster".equals(from)) {
                                source = "PosterFont";
                            }
                            StoreMaterialDetailActivity.startForResult(FontChooserFragment.this.getContext(),
                                    FontChooserFragment.this,
                                    fonts.get(holder.getAdapterPosition() - 1).getId(),
                                    100, from, source);
                        }
                    }
                });

                final int id = info.getId();
                // A progress entry means a download of this bundle is under way. The row then
                // hides the buy icon and shows a half-transparent ring at the current fraction;
                // for example, 300 of 1200 gives 0.25. It also listens for further progress on the
                // main thread.
                DownloadEventBus.DownloadProgress progress = DownloadEventBus.getInstance().getProgress(id);
                if (progress != null) {
                    holder.buyView.setVisibility(View.INVISIBLE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setAlpha(0.5f);
                    holder.progressBar.setProgress(progress.downloaded / (float) progress.total);
                    holder.subscription = DownloadEventBus.toObservable()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new rx.Subscriber() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onNext(Object obj) {
                                    handleProgress((DownloadEventBus.DownloadProgress) obj);
                                }

                                public void handleProgress(DownloadEventBus.DownloadProgress info) {
                                    if (info.id == id) {
                                        // A negative byte count ends the progress. The icon falls
                                        // back to locked for bundles with getIsVip() > 0, and to
                                        // download otherwise; a row with no adapter position
                                        // (detached, or awaiting its rebind) keeps its icon. A
                                        // total of zero or less carries no fraction.
                                        if (info.downloaded < 0) {
                                            if (holder.getAdapterPosition() > 0) {
                                                if (fonts.get(holder.getAdapterPosition() - 1).getIsVip() > 0) {
                                                    holder.buyView.setImageResource(R.drawable.store_locked);
                                                } else {
                                                    holder.buyView.setImageResource(R.drawable.store_download);
                                                }
                                            }
                                            holder.progressBar.setVisibility(View.INVISIBLE);
                                        } else if (info.total > 0) {
                                            float alpha = info.downloaded / (float) info.total;
                                            holder.progressBar.setProgress(alpha);
                                            // A full download reloads the lists through refresh,
                                            // which does nothing if a reload is already running.
                                            if (alpha == 1) {
                                                refresh(null);
                                            }
                                        }
                                    }
                                }
                            });
                }
            } else {
                ImageLoaderFactory.ImageLoader.withPackage(info.getPackageName()).load(info.getCoverUri())
                        .into(holder.thumbView);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() < getItemCount()) {
                            // Position 0 is the store row, and tapping the bundle that is already
                            // highlighted does nothing.
                            if (holder.getAdapterPosition() == 0 || selectedIndex == holder.getAdapterPosition() - 1)
                                return;
                            if (listener != null) {
                                listener.onItemClick(holder.itemView, holder.getAdapterPosition());
                            }
                            LinearLayoutManager manager = panelLayoutManager;
                            // Jumps the font list to the bundle's first font. For example, with
                            // bundles of 5, 3 and 4 fonts, a tap on row 3 (bundle 2) gives
                            // countItemsBefore(2) = 8. The highlight is not set here; the font
                            // list's scroll listener maps item 8 back to bundle 2.
                            manager.scrollToPositionWithOffset(countItemsBefore(toDataPosition(holder.getAdapterPosition())), 0);
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }

        //0 is reserved for translating the first item to inflate the More Button instead of one from the fonts list.
        public int toDataPosition(int position) {
            return position - 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0)
                return 0;

            return 1;
        }

        @Override
        public int getItemCount() {
            // One extra row for the store entry at position 0.
            return fonts.size() + 1;
        }

        /**
         * where does the given position belong to. return the index of the group
         * if the position is smaller than the total number of the font items
         * it's possible to stop and return
         */
        private int groupForPosition(int position) {
            // Example with bundles of 5, 3 and 4 fonts: position 8 leaves 3 after the first bundle
            // and 0 after the second, then goes negative in the third, so the result is 2. A
            // bundle with a null list takes no positions. A position past the end returns
            // fonts.size(), and -1 (no visible item) returns the first bundle whose list is not
            // null.
            int i = 0;
            for (; i < fonts.size(); i++) {
                FontBundle fontFolder = fonts.get(i);
                if (fontFolder.getItems() != null) {
                    position -= fontFolder.getItems().size();
                    if (position < 0) {
                        return i;
                    }
                }
            }
            return i;
        }

        /**
         * Counts the fonts in bundles 0 to group - 1, which is the flat position of bundle
         * `group`'s first font. A group of 0 or less gives 0, and a group past the end gives the
         * total.
         */
        private int countItemsBefore(int group) {
            int count = 0;
            for (int i = 0; i < Math.min(fonts.size(), group); i++) {
                FontBundle info = fonts.get(i);
                if (info.getItems() != null) {
                    count += info.getItems().size();
                }
            }
            return count;
        }

        /**
         * subscription is the row's own download listener. It is ended on rebind and on recycle,
         * so a reused row never shows another bundle's progress.
         */
        public class FontViewHolder extends RecyclerView.ViewHolder {

            ImageView thumbView;
            ImageView chosenView;
            ImageView buyView;
            CycleRingProgressBar progressBar;
            Subscription subscription;

            public FontViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Store entry row: while the fragment is added, a tap logs an "IAP_STROE" event with pos
         * "label" and opens the store.
         */
        public class MoreViewHolder extends FontViewHolder {

            public MoreViewHolder(View view) {
                super(view);
                view.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        if (FontChooserFragment.this.isAdded()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("pos", "label");
                            AnalyticsTracker.getInstance(getContext()).logEvent("IAP_STROE", bundle);
                            StoreMainActivity.start(FontChooserFragment.this.getActivity());
                        }
                    }
                });
            }
        }
    }

    /**
     * Font list: lays out every bundle's fonts as one run of positions in bundle order. Each bind
     * and each tap maps a position back to its font through getFontAt.
     */
    private class PanelAdapter extends RecyclerView.Adapter {

        private ItemClickListener listener;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((NameViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public void setListener(ItemClickListener listener) {
            this.listener = listener;
        }

        public NameViewHolder createHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.item_font_item, parent, false);
            NameViewHolder holder = new NameViewHolder(rootView);
            holder.nameView = (TextView) rootView.findViewById(R.id.font_text);
            return holder;
        }

        public void bindHolder(final NameViewHolder holder, int position) {

            // A position that maps to no font, or a font with no FontInfo, leaves the row as it
            // was.
            final FontDir fontInfo = getFontAt(position);

            if (fontInfo == null) {
                return;
            }

            FontInfo fi = FontDirHelper.getFontInfo(fontInfo);

            if (fi == null) {
                return;
            }

            String sampleText = fi.getSampleText();

            // With no sample text, the row falls back to FontNameResolver's name for the file
            // name, trimmed. If that throws a NullPointerException, the row shows the empty or
            // null sample text.
            if (TextUtils.isEmpty(sampleText)) {
                try {
                    sampleText = FontNameResolver.resolveName(fontInfo.getFileName()).trim();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            holder.nameView.setText(sampleText);
            holder.nameView.setTypeface(fi.getTypeface());
            holder.nameView.setTextSize(FontDirHelper.getTextSize(fontInfo));

            if (fontInfo.getFileName().equals(fontKey)) {
                holder.nameView.setTextColor(getActivity().getResources().getColor(R.color.maincollage_text_selected));
            } else {
                holder.nameView.setTextColor(Color.BLACK);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() < getItemCount()) {
                        FontDir font = getFontAt(holder.getAdapterPosition());
                        if (font != null) {
                            // fontKey is updated before notifying, so the rebind colors the new
                            // row. The full refresh also recolors the previously selected row,
                            // which notifyItemChanged alone would not reach.
                            fontKey = font.getFileName();
                            if (editorListener != null) {
                                editorListener.onFontSelected(FontDirHelper.resolveFont(font), font);
                            }
                            if (listener != null) {
                                listener.onItemClick(holder.itemView, holder.getAdapterPosition());
                            }
                            notifyItemChanged(holder.getAdapterPosition());
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Same sum as countItemsBefore over all bundles; a bundle with a null list adds
            // nothing.
            int count = 0;
            for (int i = 0; i < fonts.size(); i++) {
                FontBundle info = fonts.get(i);
                if (info.getItems() != null) {
                    count += info.getItems().size();
                }
            }
            return count;
        }

        /**
         * @param position index in a range of the entire item count, regardless of whichever folder
         */
        private FontDir getFontAt(int position) {
            // Example with bundles of 5 and 3 fonts: position 6 passes the first bundle (6 - 5 =
            // 1) and returns font 1 of the second. A negative position, or one past the total,
            // returns null.
            for (int i = 0; i < fonts.size(); i++) {
                FontBundle info = fonts.get(i);
                if (info.getItems() != null) {
                    List<FontDir> arr = info.getItems();
                    if (position < arr.size() && position >= 0) {  // if the index is in this range.
                        return arr.get(position);
                    } else if (position < 0) {
                        break;
                    } else {        // otherwise
                        position -= arr.size();
                    }
                }
            }
            return null;
        }

        public class NameViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;

            public NameViewHolder(View view) {
                super(view);
            }
        }
    }

    /**
     * Every request code is handled the same way. A result of 1 reloads both lists; any other
     * result only rebinds the index rows, which reads each server bundle's lock state from
     * BillingManager again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1) {
            refresh(null);
        } else {
            indexAdapter.notifyDataSetChanged();
        }
    }

}
