package com.belrozo.thorbadriver.Model;

/**
 * The driver's last known position, kept by UtilityApp between screens.
 */
public class UserLocationModel extends DriverLocationModel {

    public UserLocationModel(double lat, double lng) {
        super(lat, lng);
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
