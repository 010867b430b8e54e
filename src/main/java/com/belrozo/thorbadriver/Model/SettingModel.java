/*
 * Settings row with an icon, a name, a value, a value color and a type. The type is expected to be
 * one of the IMAGE or TEXT constants.
 */
package com.belrozo.thorbadriver.Model;

public class SettingModel {
    public static final String IMAGE ="image";
    public static final String TEXT  ="text";
    public String icon;
    public String name;
    public String value;
    public int valueColor;
    public String type;

    /**
     * type comes before valueColor here, unlike the field order, so positional callers must match
     * this order.
     */
    public SettingModel(String icon, String name, String value,String type, int valueColor) {
        this.icon = icon;
        this.name = name;
        this.value = value;
        this.type = type;
        this.valueColor = valueColor;
    }
}
