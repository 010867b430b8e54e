// Stand-in for Google Play services' FusedLocationProviderClient (com.google.android.gms.location):
// the type only (a field type; the app makes no call on it).
package com.google.android.gms.location;

public class FusedLocationProviderClient {
    private FusedLocationProviderClient() {
    }
}
