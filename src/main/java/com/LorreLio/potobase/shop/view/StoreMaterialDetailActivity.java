package com.LorreLio.potobase.shop.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.AndroidException;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.PlusDetailActivity;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.shop.data.StoreManager;
import com.LorreLio.potobase.shop.model.ResourceItem;
import com.LorreLio.potobase.utils.billing.VipStateEvent;
import com.LorreLio.potobase.utils.download.DownloadEventBus;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import rx.Subscription;
import rx.functions.Action1;

/**
 * A sticker or font bundle's detail with one button: Download, Get Plus for a Plus-only bundle
 * while the user is not VIP (opens the Plus page), or Use once the bundle is on disk (closes the
 * page). The material comes from the "id" extra or, opened by a storedetail URL, from its "id"
 * parameter. A finished download sets result 1 with the bundle's id as "result_id".
 */
public class StoreMaterialDetailActivity extends BaseActivity {

    private static final int RESULT_DOWNLOADED = 1;

    private ImageView cover;
    private TextView name;
    private TextView button;
    private ResourceItem item;
    private Subscription subscription;

    public static void start(Context context, int id, String from, String source) {
        context.startActivity(intent(context, id, from, source));
    }

    public static void startForResult(Context context, Fragment fragment, int id, int requestCode,
                                      String from, String source) {
        fragment.startActivityForResult(intent(context, id, from, source), requestCode);
    }

    private static Intent intent(Context context, int id, String from, String source) {
        return new Intent(context, StoreMaterialDetailActivity.class)
                .putExtra("id", id).putExtra("from", from).putExtra("source", source);
    }

    @Override
    protected void bindViews() {
        setContentView(R.layout.activity_store_material_detail);
    }

    @Override
    protected void setupViews() {
        cover = findViewCompat(R.id.detail_cover);
        name = findViewCompat(R.id.detail_name);
        button = findViewCompat(R.id.detail_button);
        setClickListeners(button);
    }

    @Override
    protected void loadData() {
        Uri data = getIntent().getData();
        int id = data != null ? Integer.parseInt(data.getQueryParameter("id")) : getIntent().getIntExtra("id", -1);
        subscription = StoreManager.getInstance().getItem(id).subscribe(new Action1<ResourceItem>() {
            @Override
            public void call(ResourceItem loaded) {
                item = loaded;
                name.setText(item.name);
                Picasso.with(activity).load(item.imageUrl).placeholder(R.drawable.placeholder).into(cover);
                bindButton();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                showToastRes(R.string.network_error_tip);
            }
        });
    }

    private void bindButton() {
        boolean locked = !StoreManager.isDownloaded(item) && StoreManager.isLocked(item);
        button.setCompoundDrawablesWithIntrinsicBounds(locked ? R.drawable.store_locked : 0, 0, 0, 0);
        // The folder appears as soon as unpacking starts, so a running download is asked first.
        if (DownloadEventBus.getInstance().getProgress(item.id) != null) {
            button.setText(R.string.downloading);
        } else if (StoreManager.isDownloaded(item)) {
            button.setText(R.string.use_now);
        } else {
            button.setText(locked ? R.string.get_plus : R.string.click_download);
        }
    }

    @Override
    public void onClick(View v) {
        // A load that failed has ended with no item: a tap loads it again, as its toast says.
        if (item == null && subscription.isUnsubscribed()) {
            loadData();
        }
        if (item == null || DownloadEventBus.getInstance().getProgress(item.id) != null) {
            return;
        }
        if (StoreManager.isDownloaded(item)) {
            finish();
        } else if (StoreManager.isLocked(item)) {
            String from = getIntent().getStringExtra("from");
            PlusDetailActivity.start(this, from == null ? "Store" : from, "material_detail");
        } else {
            download();
        }
    }

    /**
     * Unpacks the bundle into StoreManager's folder for it, where the editor's panels find it.
     */
    private void download() {
        DownloadEventBus.getInstance().download(item.id, item.type, item.ver, item.binaryData,
                String.valueOf(item.id), new DownloadEventBus.DownloadListener() {
                    @Override
                    public void onProgress(String taskId, long count, long total) {
                    }

                    @Override
                    public void onComplete(String taskId, AndroidException e, String path) {
                        if (e != null) {
                            showToastRes(R.string.download_failed);
                        } else {
                            item.path = path;
                            setResult(RESULT_DOWNLOADED, new Intent().putExtra("result_id", item.id));
                        }
                        bindButton();
                    }
                });
        bindButton();
    }

    @Subscribe
    public void onVipStateChanged(VipStateEvent event) {
        if (item != null) {
            bindButton();
        }
    }

    @Override
    protected void onDestroy() {
        subscription.unsubscribe();
        super.onDestroy();
    }
}
