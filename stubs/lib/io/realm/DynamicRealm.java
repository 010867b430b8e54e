// Stand-in for Realm's DynamicRealm (io.realm): the type a RealmMigration receives.
package io.realm;

public class DynamicRealm {
    private DynamicRealm() {
    }
}
