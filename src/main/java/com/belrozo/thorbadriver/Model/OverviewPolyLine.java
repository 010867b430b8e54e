/*
 * Wraps the "points" string of a route's overview polyline, exposed through getPoints.
 */
package com.belrozo.thorbadriver.Model;

import com.google.gson.annotations.SerializedName;

public class OverviewPolyLine {
    @SerializedName("points")
    public String points;

    public String getPoints() {
        return points;
    }
}
