// Stand-in for SmartLocation's LocationGooglePlayServicesWithFallbackProvider
// (io.nlopez.smartlocation): Play services are missing here, so SmartLocation always takes the
// fallback, LocationManager; this only names that choice.
package io.nlopez.smartlocation.location.providers;

import android.content.Context;

public class LocationGooglePlayServicesWithFallbackProvider {
    public LocationGooglePlayServicesWithFallbackProvider(Context context) {
    }
}
