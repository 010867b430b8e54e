// Stand-in for Realm (io.realm; its Android build needs a native library and a bytecode plug-in):
// an in-memory object store per process, one per configuration name. Rows are copies of the given
// objects, kept by class in insertion order and matched on their @PrimaryKey field; fields are read
// and written by reflection. Writes need an open transaction, as in Realm.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Map<String, Store> STORES = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    final Store store;

    private Realm(Store store) {
        this.store = store;
    }

    /** Nothing to open: the stores live in memory, so each start of the app begins with them empty. */
    public static synchronized void init(Context context) {
        for (Store store : STORES.values()) {
            synchronized (store) {
                store.tables.clear();
            }
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        String name = defaultConfiguration != null ? defaultConfiguration.name : RealmConfiguration.DEFAULT_NAME;
        Store store = STORES.get(name);
        if (store == null) {
            store = new Store();
            STORES.put(name, store);
        }
        return new Realm(store);
    }

    /** Nothing to release: the store stays in memory for later instances. */
    public void close() {
    }

    public void beginTransaction() {
        synchronized (store) {
            if (store.inTransaction)
                throw new IllegalStateException("A transaction is already open");
            store.inTransaction = true;
        }
    }

    public void commitTransaction() {
        synchronized (store) {
            store.requireTransaction();
            store.inTransaction = false;
        }
    }

    /** Runs the transaction between begin and commit; when it throws, the transaction is closed. */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException e) {
            synchronized (store) {
                store.inTransaction = false;
            }
            throw e;
        }
        commitTransaction();
    }

    /** Adds a copy of the object as a new row and returns that row. */
    public <E extends RealmObject> E copyToRealm(E object) {
        synchronized (store) {
            store.requireTransaction();
            Field key = primaryKey(object.getClass());
            if (key != null && store.find(object.getClass(), key, read(key, object)) != null)
                throw new IllegalArgumentException("Primary key value already exists: " + read(key, object));
            return store.add(copy(object));
        }
    }

    /** Overwrites the row with the same primary key, or adds a copy when there is none. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        synchronized (store) {
            store.requireTransaction();
            Field key = primaryKey(object.getClass());
            if (key == null)
                throw new IllegalArgumentException(object.getClass().getSimpleName() + " has no @PrimaryKey");
            E row = store.find(object.getClass(), key, read(key, object));
            if (row == null)
                return store.add(copy(object));
            for (Field field : fields(object.getClass()))
                write(field, row, read(field, object));
            return row;
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    /** The rows of every class, with the open-transaction flag that guards writes. */
    static final class Store {
        final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
        boolean inTransaction;

        void requireTransaction() {
            if (!inTransaction)
                throw new IllegalStateException("Cannot modify the Realm outside a transaction");
        }

        List<RealmObject> table(Class<?> clazz) {
            List<RealmObject> rows = tables.get(clazz);
            if (rows == null) {
                rows = new ArrayList<>();
                tables.put(clazz, rows);
            }
            return rows;
        }

        <E extends RealmObject> E add(E row) {
            row.store = this;
            table(row.getClass()).add(row);
            return row;
        }

        @SuppressWarnings("unchecked")
        <E extends RealmObject> E find(Class<?> clazz, Field key, Object value) {
            for (RealmObject row : table(clazz))
                if (java.util.Objects.equals(read(key, row), value))
                    return (E) row;
            return null;
        }

        void remove(RealmObject row) {
            synchronized (this) {
                requireTransaction();
                table(row.getClass()).removeIf(r -> r == row);
                row.store = null;
            }
        }
    }

    /** The model's own fields, from its class up to RealmObject, statics left out. */
    static List<Field> fields(Class<?> clazz) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass())
            for (Field field : c.getDeclaredFields())
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    list.add(field);
                }
        return list;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz))
            if (field.getName().equals(name))
                return field;
        throw new IllegalArgumentException("No field '" + name + "' in " + clazz.getSimpleName());
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz))
            if (field.isAnnotationPresent(PrimaryKey.class))
                return field;
        return null;
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E copy(E object) {
        try {
            Constructor<?> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            E row = (E) constructor.newInstance();
            for (Field field : fields(object.getClass()))
                write(field, row, read(field, object));
            return row;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot copy " + object.getClass().getName(), e);
        }
    }
}
