/*
 * Single-field Gson config. It holds the working hours as an int, which is 0 if the key is
 * missing.
 */
package com.belrozo.thorbadriver.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConfigModel {
    @SerializedName("captain_working_hours")
    @Expose
    public int captainWorkingHours;
}
