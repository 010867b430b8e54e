/*
 * Price quote response with the trip cost as a double, which reads 0.0 if cost_of_trip is absent.
 */
package com.belrozo.thorbadriver.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TripPriceModel {

    @Expose
    @SerializedName("cost_of_trip")
    public double costOfTrip;
}
