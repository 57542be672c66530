package com.LorreLio.potobase.utils.network;

import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardApi;
import com.LorreLio.potobase.utils.apimanager.RESTfulFactory;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Holds what the app lists from its server: the poster tags, behind the local Downloaded tab.
 */
public class NetworkManager {

    private static final String TAG_DOWNLOAD = "Downloaded";

    private static NetworkManager instance;

    private volatile List<String> posterTags;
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
}
