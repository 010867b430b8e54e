/*
 * Version check response with a priority, a status string, and the JSON "v_app" number as the int
 * vApp.
 */
package com.belrozo.thorbadriver.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VersionModel {

    @Expose
    @SerializedName("priority")
    public int priority;
    @Expose
    @SerializedName("status")
    public String status;
    @Expose
    @SerializedName("v_app")
    public int vApp;
}
