package com.belrozo.thorbadriver.Model.FireBaseModels;

/**
 * The Trips/<id> node: status is "new", "accepted", "rejected" or "cancelled".
 */
public class FBTripModel {
    public String status;
}
