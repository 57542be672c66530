/*
 * Shows the store screen as a list with one row per store item, filled from StoreManager's item
 * list. bindViews creates the manager and setupViews finds the list, and loadData needs both: it
 * wraps the manager's list in an adapter, shows a loading dialog, starts loading and subscribes to
 * StoreManager's change stream. onDestroy releases the manager and ends that subscription before
 * the base teardown runs.
 */
package com.LorreLio.potobase.shop.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.shop.data.StoreManager;

import java.util.HashMap;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class BaseStoreMainActivity extends BaseActivity {

    private ListView listView;
    private StoreListAdapter adapter;
    private StoreManager storeManager;

    private Subscription subscription;

    /**
     * Opens StoreMainActivity, not this class; context must be an Activity, because it is cast to
     * one to set the transition.
     */
    public static void openStoreMain(Context context) {
        Intent intent = new Intent(context, StoreMainActivity.class);
        context.startActivity(intent);
        // The transition applies to the activity just started, so it must follow startActivity.
        ((Activity)context).overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    @Override
    protected void onDestroy() {
        if (storeManager != null) {
            storeManager.release();
        }

        // The subscription is set only in loadData, so it may be null here; unsubscribing stops
        // later store changes from calling back into this destroyed screen.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void bindViews() {
        setContentView(R.layout.activity_shop_main);
        storeManager = new StoreManager();
    }

    @Override
    protected void setupViews() {
        listView = (ListView) findViewCompat(R.id.list_content_view);
    }

    @Override
    protected void loadData() {
        refreshRemoteConfig();
        // The adapter keeps the list returned by getItems, and refreshList redraws from that same
        // list rather than building a new adapter.
        adapter = new StoreListAdapter(this, 0, storeManager.getItems());
        listView.setAdapter(adapter);
        showLoadingDialog();
        storeManager.load();
        // Every emitted state closes the loading dialog, but only a state whose value is null also
        // redraws the list.
        subscription = StoreManager.observeChanges().subscribe(new Action1<StoreManager.StoreState>() {
            public void call(StoreManager.StoreState obj) {
                onDataLoaded(obj);

            }

            public void onDataLoaded(StoreManager.StoreState obj) {
                dismissLoadingDialog();
                if (obj.value == null)
                    refreshList();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getTracker().logEvent("Dis_Store");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * getView casts the result to StoreMainListItemView, so an override must return that type or a
     * subclass of it.
     */
    public View createItemView(Context context) {
        return new StoreMainListItemView(context);
    }

    private void refreshRemoteConfig() {

    }

    private void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Ignores convertView and keeps one FrameLayout per position in viewCache, created on first
     * request and never removed, so each position keeps its own view for the adapter's lifetime.
     */
    class StoreListAdapter extends ArrayAdapter<StoreManager.StoreItem> {
        private List<StoreManager.StoreItem> items;
        private Context context;
        private HashMap<Integer, View> viewCache;

        public StoreListAdapter(Context context, int resource, List<StoreManager.StoreItem> items) {
            super(context, resource, items);
            this.context = context;
            this.items = items;
            viewCache = new HashMap<>();
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View itemView ;
            if (!viewCache.containsKey(position)) {
                FrameLayout container = new FrameLayout(context);
                View currentView = createItemView(context);
                container.addView(currentView);
                viewCache.put(position, container);
            }
            itemView = viewCache.get(position);

            StoreMainListItemView listItemView = (StoreMainListItemView) (((ViewGroup)itemView).getChildAt(0));
            // Content is rebound on every call, for cached and new views alike, so a row shows the
            // item currently at its position.
            listItemView.setContent(items.get(position));
            return itemView;
        }
    }
}
