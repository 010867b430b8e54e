/*
 * Wraps a single long waiting-time value with a getter and a setter; no unit is fixed here.
 */
package com.belrozo.thorbadriver.Model;

public class WittingObject {

    public void setWittingTime(long wittingTime) {
        WittingTime = wittingTime;
    }

    long WittingTime;

    public long getWittingTime() {
        return WittingTime;
    }
}
