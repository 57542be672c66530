package io.realm;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for Realm (io.realm), in-memory: one store per configuration name, kept for the life
 * of the process and shared by every Realm opened with that name. Stored objects are the realm's
 * own copies; queries hand out those copies, so changes made to them are seen by later queries.
 * Every committed transaction tells the store's live results, which refresh and call their
 * listeners on the looper they were made on.
 */
public class Realm {

    /** Work done inside a write transaction. */
    public interface Transaction {

        void execute(Realm realm);
    }

    private static final Object DEFAULT_MODULE = new Object();
    private static final Map<String, Store> STORES = new HashMap<>();
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "realm-async");
        thread.setDaemon(true);
        return thread;
    });
    private static RealmConfiguration defaultConfiguration;

    final Store store;
    private boolean closed;

    private Realm(Store store) {
        this.store = store;
    }

    /** Sets the default configuration to "default.realm" unless one is set already. */
    public static void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init(Context) first");
        }
        return getInstance(defaultConfiguration);
    }

    /** Opens a new instance on the store of the configuration's name, making the store if new. */
    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (STORES) {
            Store store = STORES.get(configuration.name);
            if (store == null) {
                store = new Store();
                STORES.put(configuration.name, store);
            }
            return new Realm(store);
        }
    }

    public static Object getDefaultModule() {
        return DEFAULT_MODULE;
    }

    public boolean isClosed() {
        return closed;
    }

    /** Closes this instance only; the store and its objects stay. */
    public void close() {
        closed = true;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    /**
     * Runs the transaction on this thread holding the store's lock. If it throws, the tables get
     * back the rows they had (field changes on stored objects stay) and the error is rethrown.
     */
    public void executeTransaction(Transaction transaction) {
        synchronized (store) {
            Map<Class<?>, List<RealmObject>> before = new LinkedHashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> table : store.tables.entrySet()) {
                before.put(table.getKey(), new ArrayList<>(table.getValue()));
            }
            try {
                transaction.execute(this);
            } catch (RuntimeException | Error e) {
                store.tables.clear();
                store.tables.putAll(before);
                throw e;
            }
        }
        store.committed();
    }

    /** Runs the transaction on a background thread with its own Realm; failures are logged. */
    public void executeTransactionAsync(final Transaction transaction) {
        ASYNC.execute(() -> {
            try {
                new Realm(store).executeTransaction(transaction);
            } catch (RuntimeException e) {
                Log.e("Realm", "Async transaction failed", e);
            }
        });
    }

    /** Stores a field-by-field copy of the object and returns that copy. */
    public <E extends RealmObject> E copyToRealm(E object) {
        E copy = copyOf(object);
        synchronized (store) {
            store.table(object.getClass()).add(copy);
        }
        return copy;
    }

    /** Stores a copy of each object, in order. */
    public void insert(Collection<? extends RealmObject> objects) {
        for (RealmObject object : objects) {
            copyToRealm(object);
        }
    }

    /** Removes every stored object of the class. */
    public void delete(Class<? extends RealmObject> clazz) {
        synchronized (store) {
            store.table(clazz).clear();
        }
    }

    /**
     * Writes the store's objects as text to a new file: a line per class name, then a line per
     * object with its fields as name=value pairs separated by tabs. An existing file is refused.
     */
    public void writeCopyTo(File destination) {
        if (destination.exists()) {
            throw new IllegalArgumentException("The destination file already exists: " + destination);
        }
        StringBuilder text = new StringBuilder();
        synchronized (store) {
            for (Map.Entry<Class<?>, List<RealmObject>> table : store.tables.entrySet()) {
                text.append(table.getKey().getName()).append('\n');
                for (RealmObject object : table.getValue()) {
                    for (Field field : fields(table.getKey())) {
                        text.append(field.getName()).append('=').append(read(field, object)).append('\t');
                    }
                    text.append('\n');
                }
            }
        }
        try (OutputStream out = new FileOutputStream(destination)) {
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + destination, e);
        }
    }

    /** The instance fields of the class and its superclasses below RealmObject, made accessible. */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E> E copyOf(E source) {
        try {
            Constructor<?> constructor = source.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            E copy = (E) constructor.newInstance();
            for (Field field : fields(source.getClass())) {
                field.set(copy, field.get(source));
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot copy " + source.getClass().getName(), e);
        }
    }

    /** The objects of one configuration name, by class, and the live results made on them. */
    static final class Store {

        final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
        private final List<WeakReference<RealmResults<?>>> results = new ArrayList<>();

        synchronized List<RealmObject> table(Class<?> clazz) {
            List<RealmObject> table = tables.get(clazz);
            if (table == null) {
                table = new ArrayList<>();
                tables.put(clazz, table);
            }
            return table;
        }

        synchronized void watch(RealmResults<?> live) {
            results.add(new WeakReference<RealmResults<?>>(live));
        }

        /** Tells every live result still referenced that a transaction committed. */
        void committed() {
            List<RealmResults<?>> live = new ArrayList<>();
            synchronized (this) {
                for (Iterator<WeakReference<RealmResults<?>>> it = results.iterator(); it.hasNext(); ) {
                    RealmResults<?> result = it.next().get();
                    if (result == null) {
                        it.remove();
                    } else {
                        live.add(result);
                    }
                }
            }
            for (RealmResults<?> result : live) {
                result.committed();
            }
        }
    }
}
