package com.LorreLio.potobase.shop.view;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.utils.billing.VipStateEvent;
import com.squareup.otto.Subscribe;

/**
 * The store: one row per section the server lists, each a horizontal list of its materials.
 */
public class StoreMainActivity extends BaseStoreMainActivity {

    public static void start(Context context) {
        openStoreMain(context);
    }

    /**
     * The rows sit in a vertical list, so they take the row that shares gestures with it.
     */
    @Override
    public View createItemView(Context context) {
        return new LatestStoreMainListItemView(context, null);
    }

    /**
     * Rebinds the rows, so the locks follow the new VIP state.
     */
    @Subscribe
    public void onVipStateChanged(VipStateEvent event) {
        ListView list = findViewCompat(R.id.list_content_view);
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
    }
}
