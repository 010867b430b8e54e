// Stand-in for Realm's RealmResults (io.realm): the rows a query found, as a list.
package io.realm;

import java.util.ArrayList;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {
    private final Realm.Store store;

    RealmResults(Realm.Store store) {
        this.store = store;
    }

    /** Deletes these rows from the store (inside a transaction) and empties the list. */
    public boolean deleteAllFromRealm() {
        boolean deleted = !isEmpty();
        synchronized (store) {
            store.requireTransaction();
            for (E row : this)
                store.remove(row);
        }
        clear();
        return deleted;
    }
}
