/*
 * Reads cached app data from Realm, where each DBModel row holds one JSON string under an integer
 * type from Constants, and clears those rows or the stored driver location track. Each getter
 * calls getFromDB with one type, then turns the JSON back into model objects with Gson, returning
 * null when no row exists. All methods use the one static realm instance, so they share its
 * thread.
 */
package com.belrozo.thorbadriver.Classes;

import com.belrozo.thorbadriver.Model.CarTypeModel;
import com.belrozo.thorbadriver.Model.CityModel;
import com.belrozo.thorbadriver.Model.ConfigModel;
import com.belrozo.thorbadriver.Model.DBDriverLocationModel;
import com.belrozo.thorbadriver.Model.DBModel;
import com.belrozo.thorbadriver.Model.PageModel;
import com.belrozo.thorbadriver.Model.PlaceModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

public class DBFunction {
    /**
     * Opened once when the class is first loaded. A Realm instance may only be used on the thread
     * that opened it, so every method here must run on that same thread.
     */
    static Realm realm = Realm.getDefaultInstance();

    public DBFunction() {
    }

    public static List<CityModel> getCities() {
        // The result is null when cities were never saved.
        String json = getFromDB(Constants.DB_CitiesModel);
        if (json != null) {
            // The anonymous TypeToken subclass keeps the generic element type, which a plain
            // List.class would lose; without it Gson would build maps instead of CityModel
            // objects.
            return new Gson().fromJson(json, new TypeToken<List<CityModel>>() {
            }.getType());
        }
        return null;
    }

    public static List<CarTypeModel> getCarTypes() {
        String json = getFromDB(Constants.DB_CarsModel);
        if (json != null) {
            return new Gson().fromJson(json, new TypeToken<List<CarTypeModel>>() {
            }.getType());
        }
        return null;
    }

    public static ConfigModel getConfigs() {
        String json = getFromDB(Constants.DB_ConfigModel);
        if (json != null) {
            return new Gson().fromJson(json, new TypeToken<ConfigModel>() {
            }.getType());
        }
        return null;
    }

    public static PageModel getTerms() {
        String json = getFromDB(Constants.DB_TermsModel);
        if (json != null) {
            return new Gson().fromJson(json, new TypeToken<PageModel>() {
            }.getType());
        }
        return null;
    }


    public static List<PlaceModel> getRecentPlaces() {
        String json = getFromDB(Constants.DB_RecentPlacesModel);
        if (json != null) {
            return new Gson().fromJson(json, new TypeToken<List<PlaceModel>>() {
            }.getType());
        }
        return null;
    }


    public static boolean clearTripTrack() {
        // findAll gives an empty result rather than null when there are no rows, so this returns
        // true even when nothing is deleted.
        final RealmResults<DBDriverLocationModel> dbModel = DBFunction.realm.where(DBDriverLocationModel.class).findAll();
        if (dbModel != null) {
            DBFunction.realm.executeTransaction(new Realm.Transaction() {
                public void execute(Realm realm) {
                    dbModel.deleteAllFromRealm();
                }
            });
            return true;
        }
        return false;
    }

    public static boolean clearDB() {
        // Rows of type DB_CitiesModel are excluded, so the city list survives a clear while all
        // other cached types are deleted.
        final RealmResults<DBModel> dbModel = DBFunction.realm.where(DBModel.class).notEqualTo("type", Constants.DB_CitiesModel).findAll();
        if (dbModel != null) {
            DBFunction.realm.executeTransaction(new Realm.Transaction() {
                public void execute(Realm realm) {
                    dbModel.deleteAllFromRealm();
                }
            });
            return true;
        }
        return false;
    }

    private static String getFromDB(int type) {
        // findFirst returns one row; if several rows share the type, only one of them is read and
        // the others stay stored.
        DBModel dbModel = realm.where(DBModel.class).equalTo("type", type).findFirst();
        if (dbModel != null) {
            return dbModel.dataModel;
        }
        return null;
    }

    private static boolean removeFromDB(int type) {
        // The row is captured as final so the transaction body can reach it; the delete runs
        // inside executeTransaction because Realm rejects writes outside a transaction.
        final DBModel dbModel = realm.where(DBModel.class).equalTo("type", type).findFirst();
        if (dbModel != null) {
            realm.executeTransaction(new Realm.Transaction() {
                public void execute(Realm realm) {
                    dbModel.deleteFromRealm();
                }
            });
            return true;
        }
        return false;
    }


}
