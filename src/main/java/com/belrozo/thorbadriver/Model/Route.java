/*
 * Package-private route entry with its legs and overview polyline. legs has no @SerializedName, so
 * it binds to the JSON key "legs" by field name.
 */
package com.belrozo.thorbadriver.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

class Route {

    private List<Legs> legs;

    @SerializedName("overview_polyline")
    private OverviewPolyLine overviewPolyLine;

    public OverviewPolyLine getOverviewPolyLine() {
        return overviewPolyLine;
    }

    /**
     * Returns the stored list itself, which is null when the key was absent.
     */
    public List<Legs> getLegs() {
        return legs;
    }


}
