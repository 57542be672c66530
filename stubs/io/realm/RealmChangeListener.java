package io.realm;

/**
 * Stands in for Realm (io.realm), in-memory: hears that a watched result set changed.
 */
public interface RealmChangeListener<T> {

    void onChange(T element);
}
