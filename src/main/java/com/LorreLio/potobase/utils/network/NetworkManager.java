package com.LorreLio.potobase.utils.network;

import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.entity.FontBundle;
import com.LorreLio.potobase.entity.StickerBundle;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardApi;
import com.LorreLio.potobase.shop.data.StoreManager;
import com.LorreLio.potobase.shop.model.ResourceItem;
import com.LorreLio.potobase.utils.apimanager.RESTfulFactory;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Holds what the app lists from its server: the poster tags, behind the local Downloaded tab, and
 * the store's sticker and font bundles for the editor's panels.
 */
public class NetworkManager {

    private static final String TAG_DOWNLOAD = "Downloaded";

    private static NetworkManager instance;

    private volatile List<String> posterTags;
    private volatile List<StoreManager.StoreItem> storeSections;
    private volatile boolean loading;

    public static synchronized NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    public void init() {
        loadPosterTags();
    }

    /**
     * Asks again for what has not arrived yet, e.g. after starting offline.
     */
    public void notifyResumed() {
        if (posterTags == null) {
            loadPosterTags();
        }
    }

    /**
     * The Downloaded tab, then the server's tags; null until they arrive.
     */
    public List<String> getPosterTags() {
        return posterTags;
    }

    private synchronized void loadPosterTags() {
        if (loading) {
            return;
        }
        loading = true;
        RESTfulFactory.handleRequest(RESTfulFactory.getInstance().create(PostcardApi.class)
                .getPosterTags(PotoApplication.getInstance().getVersionCode()))
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<List<String>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        loading = false;
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<String> tags) {
                        List<String> all = new ArrayList<>();
                        all.add(TAG_DOWNLOAD);
                        all.addAll(tags);
                        posterTags = all;
                        loading = false;
                        EventBus.getPrimaryBus().post(new PosterListEvent());
                    }
                });
    }

    /**
     * The store's sticker bundles, in its order; empty while the server can't be reached.
     */
    public List<StickerBundle> getStickerList() {
        List<StickerBundle> bundles = new ArrayList<>();
        for (ResourceItem item : getStoreItems("sticker")) {
            bundles.add(new StickerBundle(item.id, item.isVip, item.imageUrl));
        }
        return bundles;
    }

    /**
     * The store's font bundles, in its order; empty while the server can't be reached.
     */
    public List<FontBundle> getServerFonts() {
        List<FontBundle> bundles = new ArrayList<>();
        for (ResourceItem item : getStoreItems("font")) {
            bundles.add(new FontBundle(item.id, item.isVip, item.imageUrl));
        }
        return bundles;
    }

    /**
     * The materials of the given type in all sections. Blocks the first time, until the server
     * answers, so it is called off the main thread; a failure is asked again next time.
     */
    private List<ResourceItem> getStoreItems(String type) {
        if (storeSections == null) {
            try {
                storeSections = RESTfulFactory.handleRequest(RESTfulFactory.getInstance()
                        .create(StoreManager.Api.class).getSections()).toBlocking().first();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        List<ResourceItem> items = new ArrayList<>();
        if (storeSections != null) {
            for (StoreManager.StoreItem section : storeSections) {
                for (ResourceItem item : section.items) {
                    if (type.equals(item.type)) {
                        items.add(item);
                    }
                }
            }
        }
        return items;
    }
}
