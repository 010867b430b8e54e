// Stand-in for Realm's RealmMigration (io.realm): the migration callback type (never called by
// the in-memory store, which has no older schema).
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
