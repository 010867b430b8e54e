// Stand-in for Realm's RealmObject (io.realm): the base of stored models; a stored row knows its
// store so that it can delete itself.
package io.realm;

public abstract class RealmObject {
    transient Realm.Store store;

    public final void deleteFromRealm() {
        Realm.Store owner = store;
        if (owner == null)
            throw new IllegalStateException("This object is not stored in a Realm");
        owner.remove(this);
    }
}
