/*
 * Request body sent when a trip finishes. It carries the distance in km, the driver's waiting
 * value as a float, and the recorded route points, each under its snake_case key.
 */
package com.belrozo.thorbadriver.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SendFinishTripModel {

    @Expose
    @SerializedName("distance_in_km")
    public double distance_in_km;
    @Expose
    @SerializedName("driver_waiting_client")
    public float driver_waiting_client;
    @Expose
    @SerializedName("route_points")
    public List<DriverLocationModel> route_points;
}
