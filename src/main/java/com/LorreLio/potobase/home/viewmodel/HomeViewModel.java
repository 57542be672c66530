/*
 * Holds the home promo items in one static list shared by every HomeViewModel. refresh replaces
 * that list when home.json answers with code 1 and an items array, and updateDownloaded patches it
 * in place. Listeners learn of a new list from HomeRefreshEvent, and of the end of each refresh,
 * successful or not, from HomeLoadingFinishEvent.
 */
package com.LorreLio.potobase.home.viewmodel;

import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.shop.model.ResourceItem;
import com.LorreLio.potobase.utils.bitmap.BitmapSaver;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The home screen's promo items, from the server's home.json.
 */
public class HomeViewModel {

    /**
     * Static and volatile: refresh writes it on the main thread, and every instance, such as each
     * adapter's own, reads the same list. It is null until the first good reply.
     */
    private static volatile List<HomeItem> items;

    public List<HomeItem> getItems() {
        return items;
    }

    /**
     * Fetches home.json again; on the main thread, takes the items and posts HomeRefreshEvent,
     * then HomeLoadingFinishEvent.
     */
    public void refresh() {
        new BitmapSaver.JsonRequest("home.json").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                EventBus.getPrimaryBus().post(new HomeLoadingFinishEvent());
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // An error still ends the loading, so whoever waits for HomeLoadingFinishEvent is
                // told on failure too.
                EventBus.getPrimaryBus().post(new HomeLoadingFinishEvent());
            }

            @Override
            public void onNext(JSONObject reply) {
                JSONObject data = reply.optJSONObject("data");
                // Any other reply keeps the old list and posts no HomeRefreshEvent; only the
                // finish event follows.
                if (reply.optInt("code") == 1 && data != null && data.has("items")) {
                    items = new Gson().fromJson(data.optJSONArray("items").toString(),
                            new TypeToken<List<HomeItem>>() {
                            }.getType());
                    EventBus.getPrimaryBus().post(new HomeRefreshEvent());
                }
            }
        });
    }

    /**
     * Marks the store material with this id as downloaded to path; true when one of the items is
     * that material.
     */
    public boolean updateDownloaded(int id, String path) {
        boolean changed = false;
        if (items != null) {
            for (HomeItem item : items) {
                ResourceItem data = item.getData();
                // Every item carrying that id is updated, not just the first: for ids 3, 5, 3 and
                // id 3, both 3s get the path and the result is true. No event is posted here.
                if (data != null && data.id == id) {
                    data.path = path;
                    changed = true;
                }
            }
        }
        return changed;
    }
}
