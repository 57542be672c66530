package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for Realm (io.realm), in-memory: a filter over one class's stored objects. Each
 * condition compares a field, found by reflection on the class and its superclasses, with a value.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm.Store store;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm.Store store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    /** Keeps objects whose field equals the value; an unknown field name is refused. */
    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        for (Field field : Realm.fields(clazz)) {
            if (field.getName().equals(fieldName)) {
                fields.add(field);
                values.add(value);
                return this;
            }
        }
        throw new IllegalArgumentException("No field '" + fieldName + "' in " + clazz.getName());
    }

    /** The first stored match, in insertion order, or null. */
    public E findFirst() {
        List<E> rows = run();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** A live result set that re-runs this query after each committed transaction. */
    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>(this);
        store.watch(results);
        return results;
    }

    List<E> run() {
        List<E> rows = new ArrayList<>();
        synchronized (store) {
            for (RealmObject object : store.table(clazz)) {
                if (matches(object)) {
                    rows.add(clazz.cast(object));
                }
            }
        }
        return rows;
    }

    private boolean matches(Object object) {
        for (int i = 0; i < fields.size(); i++) {
            Object actual = Realm.read(fields.get(i), object);
            Object expected = values.get(i);
            if (actual == null ? expected != null : !actual.equals(expected)) {
                return false;
            }
        }
        return true;
    }
}
