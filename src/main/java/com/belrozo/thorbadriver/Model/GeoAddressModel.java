/*
 * Plain pair of address text and city name, with no logic.
 */
package com.belrozo.thorbadriver.Model;

public class GeoAddressModel {
    public String address;
    public String city;
}
