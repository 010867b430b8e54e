/*
 * Request body that sends stored DBDriverLocationModel points under the JSON key "points".
 */
package com.belrozo.thorbadriver.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TripRouteSendModel {

    @Expose
    @SerializedName("points")
    public List<DBDriverLocationModel> points;
}
