/*
 * Gson model of a car type: its name, photo, pricing, fees, cancellation rules and flags. Every
 * price and fee arrives as a String, so callers must parse it before doing arithmetic. The flag
 * and duration fields are ints.
 */
package com.belrozo.thorbadriver.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CarTypeModel implements Serializable {
    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("photo")
    @Expose
    public String photo;
    @SerializedName("name")
    @Expose
    public String name;
    /**
     * Kept as a String exactly as sent. No parsing or validation happens in this class.
     */
    @SerializedName("base_price_immediacy_trip")
    @Expose
    public String basePriceImmediacyTrip;

    @SerializedName("amount_per_kilo_immediacy_trip")
    @Expose
    public String amountPerKiloImmediacyTrip;

    @SerializedName("base_price_scheduled_trip")
    @Expose
    public String basePriceScheduledTrip;

    @SerializedName("amount_per_kilo_scheduled_trip")
    @Expose
    public String amountPerKiloScheduledTrip;

    @SerializedName("vehicle_routing_fees")
    @Expose
    public String vehicleRoutingFees;

    /**
     * The cancellation fines are Strings, while the matching durations below are ints, so the two
     * are handled differently.
     */
    @SerializedName("fine_cancellation_instant_trip_accepted")
    @Expose
    public String fineCancellationInstantTripAccepted;
    @SerializedName("vat_charges")
    @Expose
    public String vatCharges;
    @SerializedName("fine_cancellation_scheduled_trip_accepted")
    @Expose
    public String fineCancellationScheduledTripAccepted;
    @SerializedName("airport_fees")
    @Expose
    public String airportFees;
    @SerializedName("waiting_fees")
    @Expose
    public String waitingFees;
    /**
     * An int, not a boolean. Callers must compare it against a number themselves.
     */
    @SerializedName("from_airport")
    @Expose
    public int fromAirport;
    @SerializedName("duration_cancellation_instant_trip")
    @Expose
    public int durationCancellationInstantTrip;
    @SerializedName("duration_cancellation_scheduled_trip")
    @Expose
    public int durationCancellationScheduledTrip;
    /**
     * An int flag with no helper method to turn it into a boolean.
     */
    @SerializedName("active")
    @Expose
    public int active;
    /**
     * Raw timestamp text. It is not parsed into a date.
     */
    @SerializedName("created_at")
    @Expose
    public String createdAt;
    @SerializedName("updated_at")
    @Expose
    public String updatedAt;

}
