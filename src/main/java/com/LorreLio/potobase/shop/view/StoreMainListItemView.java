/*
 * Builds a titled horizontal row of store materials and fills it either from the home screen's
 * items or from one store section. Only the one-argument constructor builds the views; a row made
 * from a layout has none until setupViews runs, and init and both setContent forms need them. Both
 * setContent forms hand a list to ContentAdapter, which copies it and rebinds, and each bind asks
 * StoreManager for the lock, so a later rebind follows a change in VIP state. Item holders come
 * from createViewHolder, which the adapter calls through the outer row, so a subclass can change
 * the item layout.
 */
package com.LorreLio.potobase.shop.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.home.viewmodel.HomeItem;
import com.LorreLio.potobase.home.viewmodel.HomeViewModel;
import com.LorreLio.potobase.shop.data.StoreManager;
import com.LorreLio.potobase.shop.model.ResourceItem;
import com.LorreLio.potobase.utils.DeepLinkRouter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * A store row: a title with an "all" link over a horizontal list of materials; a tap opens the
 * material's detail. A Plus-only material shows a lock while the user is not VIP.
 */
public class StoreMainListItemView extends LinearLayout {

    protected RelativeLayout topLayout;
    protected TextView title;
    protected TextView textAll;
    protected RecyclerView recycleView;
    protected ContentAdapter contentAdapter;
    /**
     * Shared by every holder this row creates; as a field initializer it exists even before
     * setupViews runs.
     */
    protected final HolderFactory holderFactory = new HolderFactory();
    protected boolean scrolling;
    /**
     * Read by the "all" link's listener at tap time, so it may be set before or after setupViews;
     * while it is null a tap does nothing.
     */
    protected View.OnClickListener clickListener;

    public StoreMainListItemView(Context context) {
        super(context);
        setupViews(context);
    }

    /**
     * From a layout the subclass builds its views itself.
     */
    public StoreMainListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoreMainListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public StoreMainListItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Must run once before init or either setContent, which use the title, link and adapter
     * created here.
     */
    protected void setupViews(Context context) {
        inflate(context, R.layout.view_store_main_list_item, this);
        topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        title = (TextView) findViewById(R.id.title);
        textAll = (TextView) findViewById(R.id.text_all);
        recycleView = (RecyclerView) findViewById(R.id.recycle_view);
        recycleView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        contentAdapter = new ContentAdapter(context);
        recycleView.setAdapter(contentAdapter);
        textAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup) {
        // Shows both the cover and the name; a subclass can override this to use another layout or
        // hide one of them.
        return holderFactory.create(viewGroup, R.layout.item_home_resource, true, true);
    }

    public void init() {
        title.setText(R.string.store);
    }

    public void setSeeAllListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * The store materials among the home items.
     */
    public void setContent(HomeViewModel viewModel) {
        // Items whose data is null are skipped, and a null list from the view model leaves the row
        // empty: three home items of which one has no data give a two-item row.
        List<ResourceItem> items = new ArrayList<>();
        if (viewModel.getItems() != null) {
            for (HomeItem item : viewModel.getItems()) {
                if (item.getData() != null) {
                    items.add(item.getData());
                }
            }
        }
        contentAdapter.setItems(items);
    }

    /**
     * A store section: its title over its materials; the store lists them all, so no "all" link.
     */
    public void setContent(StoreManager.StoreItem section) {
        title.setText(section.title);
        textAll.setVisibility(GONE);
        contentAdapter.setItems(section.items);
    }

    /**
     * Builds the row's item holders: the cover, and the name when showName is set.
     */
    protected class HolderFactory {
        public RecyclerView.ViewHolder create(ViewGroup parent, @LayoutRes int layout, boolean showCover, boolean showName) {
            View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            view.findViewById(R.id.resource_cover).setVisibility(showCover ? VISIBLE : GONE);
            view.findViewById(R.id.resource_name).setVisibility(showName ? VISIBLE : GONE);
            return new RecyclerView.ViewHolder(view) {
            };
        }
    }

    protected class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        /**
         * A private copy: setItems copies the caller's list in, so later changes to that list
         * reach the row only through another setItems call.
         */
        private final List<ResourceItem> items = new ArrayList<>();

        public ContentAdapter(Context context) {
            this.context = context;
        }

        public void setItems(List<ResourceItem> list) {
            // Clearing before addAll makes a new list replace the old one instead of being
            // appended to it.
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return StoreMainListItemView.this.createViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ResourceItem item = items.get(position);
            ((TextView) holder.itemView.findViewById(R.id.resource_name)).setText(item.name);
            // The lock is recomputed on every bind, so notifyDataSetChanged after a VIP change
            // updates it without new items.
            holder.itemView.findViewById(R.id.resource_lock).setVisibility(StoreManager.isLocked(item) ? VISIBLE : GONE);
            // With no image URL no load is started, and the holder's cover is left as it was.
            if (item.imageUrl != null) {
                Picasso.with(context).load(item.imageUrl).placeholder(R.drawable.placeholder)
                        .into((ImageView) holder.itemView.findViewById(R.id.resource_cover));
            }
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter's context is the row's own, cast to an Activity for the router,
                    // so the row must be created with an Activity context; the URL carries the
                    // item's type and its id as text, e.g. id 12 is passed as "12".
                    DeepLinkRouter.route((android.app.Activity) context,
                            Uri.parse(DeepLinkRouter.storeDetailUrl(item.type, String.valueOf(item.id))), null);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
