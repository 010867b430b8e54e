// Stand-in for Realm's RealmQuery (io.realm): filters one class's rows on field values.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Collects equality conditions on fields, then on findAll copies the rows that pass every
 * condition into a plain list while holding the store lock; unlike Realm, whose results are live
 * and follow later writes, this list is a snapshot that later writes do not change.
 */
public class RealmQuery<E extends RealmObject> {
    private final Realm.Store store;
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();

    RealmQuery(Realm.Store store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        Field field = Realm.field(clazz, fieldName);
        conditions.add(row -> same(Realm.read(field, row), value));
        return this;
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        Field field = Realm.field(clazz, fieldName);
        conditions.add(row -> !same(Realm.read(field, row), value));
        return this;
    }

    /** The first matching row in insertion order, or null. */
    public E findFirst() {
        List<E> rows = findAll();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>(store);
        synchronized (store) {
            for (RealmObject row : store.table(clazz)) {
                boolean match = true;
                for (Predicate<Object> condition : conditions)
                    match &= condition.test(row);
                if (match)
                    results.add(clazz.cast(row));
            }
        }
        return results;
    }

    private static boolean same(Object fieldValue, Integer value) {
        if (fieldValue instanceof Number && value != null)
            return ((Number) fieldValue).longValue() == value.longValue();
        return fieldValue == null && value == null;
    }
}
