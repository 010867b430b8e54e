package com.belrozo.thorbadriver.Model;

/**
 * The driver's last known position, kept by UtilityApp between screens.
 */
public class UserLocationModel {
    private double lat;
    private double lng;

    public UserLocationModel(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
