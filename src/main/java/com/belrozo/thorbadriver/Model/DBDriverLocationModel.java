/*
 * Realm-stored latitude and longitude pair. Without a primary key, rows cannot be updated by key.
 */
package com.belrozo.thorbadriver.Model;

import io.realm.RealmObject;

public class DBDriverLocationModel extends RealmObject {
    public double lat;
    public double lng;
}
