/*
 * Prepares process-wide services before any activity runs: crash reporting, the realtime database
 * handle kept in fdb, the Realm configuration and the app locale. It keeps a static reference to
 * itself so the static helpers can reach a Context. When a user is logged in, it sets the driver's
 * status to 1 as the process starts. startGetLocation and stopGetLocation wrap continuous location
 * updates, and each fix is posted to EventBus as a MessageEvent of type data.
 */
package com.belrozo.thorbadriver;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.belrozo.thorbadriver.Classes.UtilityApp;
import com.belrozo.thorbadriver.Model.MemberModel;
import com.belrozo.thorbadriver.Model.MessageEvent;
import com.belrozo.thorbadriver.Utils.LocaleUtils;
import com.belrozo.thorbadriver.Utils.SharedPManger;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import io.fabric.sdk.android.Fabric;
import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesWithFallbackProvider;
import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class RootApplication extends Application {


    /**
     * Assigned in onCreate, so getInstance returns null before the application has been created.
     */
    private static RootApplication rootApplication;
    SharedPManger sharedPManger;



    /**
     * Assigned in onCreate; setDriverStatus and every caller of fdb rely on it being set by then.
     */
    public static FirebaseDatabase fdb;

    public static synchronized RootApplication getInstance() {
        return rootApplication;
    }

    public static Map<String, Object> changesMap = new HashMap<String, Object>();

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    public synchronized SharedPManger getSharedPManger() {
        return sharedPManger;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate, so that classes in secondary dex
        // files can be loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        rootApplication = this;
        sharedPManger = new SharedPManger(this);

        fdb = FirebaseDatabase.getInstance();
        Realm.init(this);
        // deleteRealmIfMigrationNeeded lets Realm delete the local file when its schema no longer
        // matches version 1, rather than failing to open it.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .name("Thorba_Driver.realm")
                .schemaVersion(1)
                .deleteRealmIfMigrationNeeded()
                .migration(new RootMigration())
                .build());
        // On the first launch the device language is saved, so later launches reuse the stored
        // choice. Both branches apply that language to the locale and to the app configuration.
        String lang = UtilityApp.getLanguage();
        if (lang == null) {
            lang = Locale.getDefault().getLanguage();
            UtilityApp.setLanguage(lang);
            LocaleUtils.setLocale(new Locale(lang));
            LocaleUtils.updateConfig(this, getResources().getConfiguration());
        } else {
            UtilityApp.setLanguage(lang);
            LocaleUtils.setLocale(new Locale(lang));
            LocaleUtils.updateConfig(this, getResources().getConfiguration());
        }

        // Writes status 1 only when a user is logged in.
        setDriverStatus(true);

        rootApplication = this;
    }


    private class RootMigration implements RealmMigration {

        @Override
        public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

        }


    }

    public static void startGetLocation() {
        // Requests high-accuracy updates with a 500 ms interval and a 12 m distance setting,
        // running continuously until stopGetLocation is called.
        LocationParams.Builder builder = new LocationParams.Builder()
                .setAccuracy(LocationAccuracy.HIGH)
                .setDistance(12)
                .setInterval(500);

        // Uses Google Play Services location and falls back to the platform provider when that is
        // unavailable.
        LocationGooglePlayServicesWithFallbackProvider provider = new LocationGooglePlayServicesWithFallbackProvider(getInstance());

        SmartLocation.with(getInstance()).location(provider).continuous().config(builder.build())
                .start(new OnLocationUpdatedListener() {
                    @Override
                    public void onLocationUpdated(Location location) {

                        // Each fix is posted as a MessageEvent of type data, which subscribers can
                        // tell apart from other message types.
                        EventBus.getDefault().post(new MessageEvent("data", location));

                    }
                });
    }

    /**
     * Merges status 1 or 0 into the driver's node with updateChildren, so other children such as
     * curr_trip_id are left untouched; nothing is written when no user is logged in.
     */
    public static void setDriverStatus(boolean status) {

        if (UtilityApp.isLogin()) {
            MemberModel user = UtilityApp.getUserData();
            DatabaseReference driverRef = fdb.getReference("Drivers").child(String.valueOf(user.id));

            Map<String, Object> map = new HashMap<>();
            map.put("status", status?1:0);
            driverRef.updateChildren(map);
        }
    }

    public static void stopGetLocation() {
        SmartLocation.with(getInstance()).location().stop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplies the saved locale whenever the configuration changes, so a system change does
        // not revert the app language.
        LocaleUtils.updateConfig(rootApplication, newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
