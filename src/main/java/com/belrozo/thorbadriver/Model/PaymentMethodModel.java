/*
 * Payment option parsed from JSON, with an id, a title and an icon. Serializable so it can be
 * passed between components. active is an int, so it expects a numeric flag.
 */
package com.belrozo.thorbadriver.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentMethodModel implements Serializable {

    @Expose
    @SerializedName("active")
    public int active;
    @Expose
    @SerializedName("icon")
    public String icon;
    @Expose
    @SerializedName("id")
    public int id;
    @Expose
    @SerializedName("title")
    public String title;
}
