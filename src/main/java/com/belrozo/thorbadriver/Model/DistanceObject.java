/*
 * Mutable holder for a distance, a time, the last location and a waiting time, with plain getters
 * and setters. No units are fixed by this class.
 */
package com.belrozo.thorbadriver.Model;

import com.google.android.gms.maps.model.LatLng;

public class DistanceObject {
    float distance;
    /**
     * Null until setLastlocation is called.
     */
    LatLng lastlocation;
    float time;
    /**
     * A long, unlike the float distance and time fields. It is set only through setWittingTime.
     */
    long WittingTime;

    public void setDistance(float distance) {
        this.distance = distance;
    }


    public void setLastlocation(LatLng lastlocation) {
        this.lastlocation = lastlocation;
    }


    public void setTime(float time) {
        this.time = time;
    }

    public float getDistance() {
        return distance;
    }

    public float getTime() {
        return time;
    }

    public LatLng getLastlocation() {
        return lastlocation;
    }

    public void setWittingTime(long wittingTime) {
        WittingTime = wittingTime;
    }

    public long getWittingTime() {
        return WittingTime;
    }
}
