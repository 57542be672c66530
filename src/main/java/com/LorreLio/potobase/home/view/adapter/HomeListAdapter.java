/*
 * Shows HomeViewModel's promo items as a list of images, each loaded with Picasso and, on a tap,
 * routed to a deep link built from the item. The adapter registers itself on the primary bus when
 * it is built. On HomeRefreshEvent it redraws, or, once the activity is finishing, it unregisters
 * instead, so it stays on the bus until the first refresh event after the activity ends.
 */
package com.LorreLio.potobase.home.view.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.home.viewmodel.HomeItem;
import com.LorreLio.potobase.home.viewmodel.HomeRefreshEvent;
import com.LorreLio.potobase.home.viewmodel.HomeViewModel;
import com.LorreLio.potobase.utils.DeepLinkRouter;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The home list below the banner: the server's promo items. A material opens its store detail,
 * the package the Plus page. It follows HomeRefreshEvent while the activity lives.
 */
public class HomeListAdapter extends BaseAdapter {

    private final Activity activity;
    /**
     * Its items are HomeViewModel's static list, so this instance sees whatever any refresh last
     * stored there.
     */
    private final HomeViewModel viewModel = new HomeViewModel();

    public HomeListAdapter(Activity activity) {
        this.activity = activity;
        EventBus.getPrimaryBus().register(this);
    }

    @Subscribe
    public void onItemsChanged(HomeRefreshEvent event) {
        // The adapter gets no lifecycle callback of its own, so the first event after the activity
        // starts finishing is where it leaves the bus.
        if (activity.isFinishing()) {
            EventBus.getPrimaryBus().unregister(this);
        } else {
            notifyDataSetChanged();
        }
    }

    private List<HomeItem> items() {
        return viewModel.getItems();
    }

    @Override
    public int getCount() {
        // A null list, before any refresh has succeeded, counts as empty, so the list asks for no
        // rows and getItem is not reached.
        return items() == null ? 0 : items().size();
    }

    @Override
    public HomeItem getItem(int position) {
        return items().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast and reused as is, so the item layout's root must be an
        // ImageView.
        ImageView view = (ImageView) (convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.item_home_promo, parent, false));
        final HomeItem item = getItem(position);
        Picasso.with(activity).load(item.getImageUrl()).placeholder(R.drawable.placeholder).into(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = item.getData() != null
                        ? DeepLinkRouter.storeDetailUrl(item.getData().type, String.valueOf(item.getData().id))
                        : DeepLinkRouter.plusUrl();
                DeepLinkRouter.route(activity, Uri.parse(url), null);
            }
        });
        return view;
    }
}
