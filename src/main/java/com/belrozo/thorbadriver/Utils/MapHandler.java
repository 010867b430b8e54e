package com.belrozo.thorbadriver.Utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Map helpers.
 */
public class MapHandler {

    /**
     * The initial bearing from the first point to the second, in degrees clockwise from north
     * (0 to 360).
     */
    public static float CalculateBearingAngle(double lat1, double lng1, double lat2, double lng2) {
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double dLng = Math.toRadians(lng2 - lng1);
        double y = Math.sin(dLng) * Math.cos(phi2);
        double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dLng);
        return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }

    /**
     * Opens driving directions to the point in Google Maps, or in the browser when the app is
     * missing. label names the destination.
     */
    public static void OpenGoogleMapDirectionIntent(Activity activity, String label, double lat, double lng) {
        String destination = lat + "," + lng + (label != null ? " (" + label + ")" : "");
        Uri uri = Uri.parse("https://maps.google.com/maps").buildUpon()
                .appendQueryParameter("daddr", destination)
                .build();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
