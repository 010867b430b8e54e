/*
 * Saved place with coordinates, a title and an address. getIsFav reduces the loosely typed
 * favourite flag to a boolean.
 */
package com.belrozo.thorbadriver.Model;

public class PlaceModel {

    public int id ;
    public double lng;
    public double lat;
    public  String title;
    public  String address;
    public Object isFav;

    /**
     * A Double equal to 1.0 gives true, a Boolean is returned as is, and null or any other type
     * gives false.
     */
    public boolean getIsFav() {
        if (isFav instanceof Double)
            return ((double) isFav) == 1.0;
        else if (isFav instanceof Boolean)
            return (boolean) isFav ;
        else
            return false;
    }
}
