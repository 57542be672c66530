package com.LorreLio.potobase.shop.data;

import com.LorreLio.potobase.shop.model.ResourceItem;
import com.LorreLio.potobase.utils.apimanager.RESTfulFactory;
import com.LorreLio.potobase.utils.billing.BillingManager;
import com.LorreLio.potobase.utils.bitmap.BitmapSaver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * The store: its sections as the server lists them, and where each material's bundle lies once
 * downloaded (the type's download folder, a sub-folder named by the material's id, which the
 * editor's sticker and font panels read). Every change is told to all subscribers as a
 * StoreState; a failure is told in its error, never as a stream error.
 */
public class StoreManager {

    private static final StoreManager instance = new StoreManager();
    private static final Subject<StoreState, StoreState> changes = new SerializedSubject<>(PublishSubject.<StoreState>create());

    private final List<StoreItem> items = new ArrayList<>();
    private Subscription loading;

    public static StoreManager getInstance() {
        return instance;
    }

    public static Observable<StoreState> observeChanges() {
        return changes;
    }

    public Subscription subscribe(Subscriber<Object> subscriber) {
        return changes.subscribe(subscriber);
    }

    /**
     * The sections; the same list is refilled by each load.
     */
    public List<StoreItem> getItems() {
        return items;
    }

    /**
     * Asks the server for the sections; on the main looper the list is refilled and a state with
     * no value told, or a state with the error.
     */
    public void load() {
        release();
        loading = RESTfulFactory.handleRequest(api().getSections())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<StoreItem>>() {
                    @Override
                    public void call(List<StoreItem> sections) {
                        items.clear();
                        items.addAll(sections);
                        changes.onNext(new StoreState());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        StoreState state = new StoreState();
                        state.error = e;
                        changes.onNext(state);
                    }
                });
    }

    /**
     * Stops a running load.
     */
    public void release() {
        if (loading != null) {
            loading.unsubscribe();
        }
    }

    /**
     * One material from the server, delivered on the main looper.
     */
    public Observable<ResourceItem> getItem(int id) {
        return RESTfulFactory.handleRequest(api().getItem(id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The folder the material's bundle unpacks into, e.g. files/download/sticker/101.
     */
    public static File getFolder(ResourceItem item) {
        return new File(BitmapSaver.getInstance().getFolderPath(item.type), String.valueOf(item.id));
    }

    public static boolean isDownloaded(ResourceItem item) {
        return getFolder(item).isDirectory();
    }

    /**
     * A Plus-only material while the user is not VIP.
     */
    public static boolean isLocked(ResourceItem item) {
        return item.isVip != 0 && !BillingManager.getInstance().isVip();
    }

    private static Api api() {
        return RESTfulFactory.getInstance().create(Api.class);
    }

    /**
     * A change of the store: error set when loading failed.
     */
    public static class StoreState {
        public Throwable error;
        public Object value;
    }

    /**
     * One section of the store: its title, the type of its materials, and the materials.
     */
    public static class StoreItem {
        public String title;
        public String type;
        public List<ResourceItem> items;
    }

    public interface Api {
        @GET("store/sections")
        Observable<RESTfulFactory.Reply<List<StoreItem>>> getSections();

        @GET("store/item")
        Observable<RESTfulFactory.Reply<ResourceItem>> getItem(@Query("id") int id);
    }
}
