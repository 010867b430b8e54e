package com.belrozo.thorbadriver.Model.FireBaseModels;

/**
 * The driver's position under Drivers/<id>.
 */
public class FBDriverModel {
    public double lat;
    public double lng;
}
