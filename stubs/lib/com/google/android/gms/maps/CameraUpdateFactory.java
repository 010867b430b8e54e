// Stand-in for Google Maps' CameraUpdateFactory (com.google.android.gms.maps): camera updates to a
// given position, or to the centre of bounds at the largest zoom (Web Mercator, 256 px tiles) that
// fits them into width x height less the padding on each side, with the bearing reset to north.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    static final float MIN_ZOOM = 2, MAX_ZOOM = 21;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        LatLng sw = bounds.southwest, ne = bounds.northeast;
        double w = Math.max(1, width - 2 * padding), h = Math.max(1, height - 2 * padding);
        double lngSpan = ne.longitude - sw.longitude;
        double ySpan = mercatorY(ne.latitude) - mercatorY(sw.latitude);
        double zoom = MAX_ZOOM;
        if (lngSpan > 0)
            zoom = Math.min(zoom, log2(w * 360 / (256 * lngSpan)));
        if (ySpan > 0)
            zoom = Math.min(zoom, log2(h * 2 * Math.PI / (256 * ySpan)));
        LatLng center = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
        return new CameraUpdate(CameraPosition.builder().target(center).zoom((float) Math.max(MIN_ZOOM, zoom)).build());
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
