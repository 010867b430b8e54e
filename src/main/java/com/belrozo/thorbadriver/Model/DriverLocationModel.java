/*
 * Plain latitude and longitude pair, set through the constructor. The fields stay public and
 * mutable.
 */
package com.belrozo.thorbadriver.Model;

public class DriverLocationModel {
    public double lat;
    public double lng;

    public DriverLocationModel(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
