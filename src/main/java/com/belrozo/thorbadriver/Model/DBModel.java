/*
 * Realm row that stores text in dataModel, keyed by type. The primary key allows at most one row
 * per type value.
 */
package com.belrozo.thorbadriver.Model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DBModel extends RealmObject {
    public String dataModel;
    @PrimaryKey
    public int type;
}
