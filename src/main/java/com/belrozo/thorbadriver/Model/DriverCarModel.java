/*
 * Gson model of a driver's car: its own id, the ids of its owner, brand, type and plate type, and
 * the plate details. It is Serializable, and its nested CarBrandModel is too, so the whole object
 * can be serialized.
 */
package com.belrozo.thorbadriver.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DriverCarModel implements Serializable {
    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("driver_id")
    @Expose
    public int driverId;
    /**
     * Holds the brand id, while carBrand holds the brand object itself. The two are filled from
     * separate keys and are not checked against each other.
     */
    @SerializedName("car_brand_id")
    @Expose
    public int carBrandId;
    @SerializedName("car_type_id")
    @Expose
    public int carTypeId;
    @SerializedName("plate_type_id")
    @Expose
    public int plateTypeId;
    @SerializedName("vehicle_sequence_number")
    @Expose
    public String vehicleSequenceNumber;
    @SerializedName("plate_number")
    @Expose
    public String plateNumber;
    @SerializedName("car_brand")
    @Expose
    public CarBrandModel carBrand;
}
