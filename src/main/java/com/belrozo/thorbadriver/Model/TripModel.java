/*
 * Holds one trip as parsed from JSON: client and car details, pickup and dropoff coordinates and
 * addresses, money amounts as strings, status ids and timing values. Many numeric values are typed
 * Object because Gson stores JSON numbers there as Double, or leaves null. The helper methods read
 * these loose fields and turn them into display strings or booleans, with localized units taken
 * from the Context passed in. Serializable so a whole trip can be passed between components.
 */
package com.belrozo.thorbadriver.Model;

import android.content.Context;

import com.belrozo.thorbadriver.R;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TripModel implements Serializable {


    @Expose
    @SerializedName("amount_for_driver")
    public String amountForDriver;
    @Expose
    @SerializedName("arrived_time")
    public Object arrivedTime;
    @Expose
    @SerializedName("base_price")
    public String basePrice;
    @Expose
    @SerializedName("car")
    public CarBrandModel car;
    @Expose
    @SerializedName("car_id")
    public Object carId;
    @Expose
    @SerializedName("car_type")
    public CarTypeModel carType;
    @Expose
    @SerializedName("car_type_id")
    public int carTypeId;
    @Expose
    @SerializedName("client")
    public ClientModel client;
    @Expose
    @SerializedName("client_id")
    public int clientId;
    /**
     * The JSON key "collected_amount" fills collectedPrice.
     */
    @Expose
    @SerializedName("collected_amount")
    public String collectedPrice;
    @Expose
    @SerializedName("cost_of_distance")
    public String costOfDistance;
    @Expose
    @SerializedName("created_at")
    public String createdAt;
    @Expose
    @SerializedName("customer_waiting_time_in_seconds")
    public Object customerWaitingTimeInSeconds;
    @Expose
    @SerializedName("destination_city_name_in_arabic")
    public String destinationCityNameInArabic;
    @Expose
    @SerializedName("destination_latitude")
    public double destinationLatitude;
    @Expose
    @SerializedName("destination_longitude")
    public double destinationLongitude;
    /**
     * distanceInKm and distanceInMeters are Object, read through getDistanceKm and getDistance.
     */
    @Expose
    @SerializedName("distance_in_km")
    public Object distanceInKm;
    @Expose
    @SerializedName("distance_in_meters")
    public Object distanceInMeters;
    @Expose
    @SerializedName("driver_id")
    public Object driverId;
    @Expose
    @SerializedName("driver_waiting_client")
    public Object driverWaitingClient;
    @Expose
    @SerializedName("driver_waiting_client_in_minutes")
    public Object driverWaitingClientInMinutes;
    @Expose
    @SerializedName("dropoff_to_address")
    public String dropoffToAddress;
    @Expose
    @SerializedName("dropped_off_at")
    public Object droppedOffAt;
    @Expose
    @SerializedName("duration_in_seconds")
    public Object durationInSeconds;
    /**
     * Plain int, so a missing id reads as 0.
     */
    @Expose
    @SerializedName("id")
    public int id;
    @Expose
    @SerializedName("is_collected")
    public Object isCollected;
    @Expose
    @SerializedName("notes")
    public String notes;
    @Expose
    @SerializedName("origin_city_name_in_arabic")
    public String originCityNameInArabic;
    @Expose
    @SerializedName("origin_latitude")
    public double originLatitude;
    @Expose
    @SerializedName("origin_longitude")
    public double originLongitude;
    @Expose
    @SerializedName("payment_method")
    public String paymentMethod;
    @Expose
    @SerializedName("payment_method_id")
    public int paymentMethodId;
    @Expose
    @SerializedName("pickedup_at")
    public Object pickedupAt;
    @Expose
    @SerializedName("pickup_from_address")
    public String pickupFromAddress;
    @Expose
    @SerializedName("promocode")
    public Object promocode;
    @Expose
    @SerializedName("promocode_discount")
    public Object promocodeDiscount;
    @Expose
    @SerializedName("scheduled_at")
    public Object scheduledAt;
    @Expose
    @SerializedName("status")
    public String status;
    @Expose
    @SerializedName("total_amount")
    public String totalAmount;
    @Expose
    @SerializedName("trip_status_id")
    public int tripStatusId;
    @Expose
    @SerializedName("updated_at")
    public String updatedAt;
    @Expose
    @SerializedName("vehicle_routing_fees")
    public Object vehicleRoutingFees;
    @Expose
    @SerializedName("waiting_price")
    public String waitingPrice;

    /**
     * Calls toString directly, so distance_in_meters must be present. A Gson Double prints with a
     * decimal, for example 1500 becomes "1500.0".
     */
    public String getDistance() {
        return distanceInMeters.toString();
    }

    /**
     * String concatenation never throws: null gives "null" and a Double 2.5 gives "2.5".
     */
    public String getDistanceKm() {
        return "" + distanceInKm;
    }

    /**
     * Returns "" unless durationInSeconds is a Double.
     */
    public String getDurationString(Context mContext) {
        if (durationInSeconds instanceof Double) {
            String val = "";
            double dval = (double) durationInSeconds;
            // Splits the seconds into parts. For 3725 this gives hour 1, min (62 % 60) = 2 and
            // seconds 5.
            int hour = (int) (dval / 3600);
            int min = (int) (dval / 60) % 60;
            int seconds = (int) (dval) % 60;
            // Parts are appended with no separator added between them, so any spacing must come
            // from the string resources.
            if (hour != 0)
                val += hour + " " + mContext.getString(R.string.h);
            if (min != 0) {
                val += min + " " + mContext.getString(R.string.min);
            }
            // Seconds are shown only when the minute part is 0. So 3725 renders hours and minutes,
            // 45 renders "45" with the sec unit, 3605 renders hours then seconds, and 0 renders
            // "".
            if (min == 0) {
                if (seconds != 0) {
                    val += seconds + " " + mContext.getString(R.string.sec);
                }
            }
            return val;
        }else {
            return "";
        }
    }

    public String getWaitingTimeString(Context mContext) {
        // Returns "" unless the value is a Double.
        if (driverWaitingClientInMinutes instanceof Double) {
            String val = "";
            double dval = (double) driverWaitingClientInMinutes;
            // Truncates the fraction: 4.9 becomes 4. A value of 0 still renders as "0" with the
            // min unit.
            int min = (int) (dval);
            val += min + " " + mContext.getString(R.string.min);
            return val;
        }else
        {
            return "";
        }
    }

    /**
     * true or 1.0 give true; 0.0, any other number, null or any other type give false.
     */
    public boolean IsCollected() {
        if (isCollected instanceof Boolean) {
            return (boolean) isCollected;
        }else if (isCollected instanceof Double){
            return ((double) isCollected) ==1.0;
        }
        return false;
    }
}
