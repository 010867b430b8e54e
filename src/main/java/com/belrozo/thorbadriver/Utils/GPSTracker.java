package com.belrozo.thorbadriver.Utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the newest last known fix of the GPS and network providers. Coordinates are 0 when there
 * is none or location access is not granted.
 */
public class GPSTracker {
    LocationManager locationManager;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private Location getLocation() {
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // Not granted, or the provider does not exist.
            }
        }
        return best;
    }

    public double getLatitude() {
        Location location = getLocation();
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        Location location = getLocation();
        return location != null ? location.getLongitude() : 0;
    }
}
