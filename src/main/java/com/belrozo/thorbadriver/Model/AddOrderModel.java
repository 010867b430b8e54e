/*
 * Plain holder for the fields of a new order, with no Gson annotations. The coordinates default to
 * 0.0 and the strings to null until they are set.
 */
package com.belrozo.thorbadriver.Model;

public class AddOrderModel {
    public String destAddress;
    public String srcAddress;
    public String scheduledAt;
    public String notes;
    public String promocode;
    public double srcLatitude;
    public double srcLongitude;
    public double destLatitude;
    public double destLongitude;
    public int carTypeId;
}
