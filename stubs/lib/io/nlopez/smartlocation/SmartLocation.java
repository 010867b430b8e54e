// Stand-in for SmartLocation (io.nlopez.smartlocation, not served): location fixes from
// android.location.LocationManager's GPS provider, delivered on the main looper, either
// continuously (with the params' interval in ms and distance in m) or once. stop() removes every
// update started through it in this process.
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesWithFallbackProvider;

import java.util.ArrayList;
import java.util.List;

public class SmartLocation {
    private static final List<LocationListener> ACTIVE = new ArrayList<>();

    private final Context context;

    private SmartLocation(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location() {
        return new LocationControl(context);
    }

    /** Play services are missing here, so the provider's fallback, LocationManager, is what runs. */
    public LocationControl location(LocationGooglePlayServicesWithFallbackProvider provider) {
        return new LocationControl(context);
    }

    public static class LocationControl {
        private final LocationManager manager;
        private LocationParams params = new LocationParams.Builder().build();
        private boolean oneFix;

        LocationControl(Context context) {
            manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        public LocationControl continuous() {
            oneFix = false;
            return this;
        }

        public LocationControl oneFix() {
            oneFix = true;
            return this;
        }

        public LocationControl config(LocationParams params) {
            this.params = params;
            return this;
        }

        public void start(final OnLocationUpdatedListener listener) {
            LocationListener locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    synchronized (ACTIVE) {
                        if (!ACTIVE.contains(this))
                            return; // removed while this fix was queued
                    }
                    if (oneFix)
                        remove(this);
                    listener.onLocationUpdated(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            synchronized (ACTIVE) {
                ACTIVE.add(locationListener);
            }
            // One fix is asked as updates with zero time and distance, removed after the first;
            // the real library's LocationManager provider calls requestSingleUpdate and picks its
            // provider by criteria rather than fixed GPS.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, oneFix ? 0 : params.getInterval(),
                    oneFix ? 0 : params.getDistance(), locationListener, Looper.getMainLooper());
        }

        public void stop() {
            List<LocationListener> listeners;
            synchronized (ACTIVE) {
                listeners = new ArrayList<>(ACTIVE);
            }
            for (LocationListener listener : listeners)
                remove(listener);
        }

        private void remove(LocationListener listener) {
            manager.removeUpdates(listener);
            synchronized (ACTIVE) {
                ACTIVE.remove(listener);
            }
        }
    }
}
