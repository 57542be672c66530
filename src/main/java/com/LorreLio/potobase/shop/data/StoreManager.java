package com.LorreLio.potobase.shop.data;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * The store's state; every change is told to its subscribers as a StoreState.
 */
public class StoreManager {

    private static final StoreManager instance = new StoreManager();
    private static final Subject<StoreState, StoreState> changes = new SerializedSubject<>(PublishSubject.<StoreState>create());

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
     * A change of the store: error set when loading failed.
     */
    public static class StoreState {
        public Throwable error;
        public Object value;
    }
}
