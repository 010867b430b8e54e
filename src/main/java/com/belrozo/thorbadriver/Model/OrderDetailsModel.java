/*
 * Display row made of an icon, a title, a value and an int color for the value. All fields are set
 * only through the constructor.
 */
package com.belrozo.thorbadriver.Model;

public class OrderDetailsModel {
    public String icon;
    public String title;
    public String value;
    public int valueColor;

    public OrderDetailsModel(String icon, String title, String value, int valueColor) {
        this.icon = icon;
        this.title = title;
        this.value = value;
        this.valueColor = valueColor;
    }
}
