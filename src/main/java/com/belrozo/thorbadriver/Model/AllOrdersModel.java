package com.belrozo.thorbadriver.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Holds one page of trips, in the same shape as the tickets page. nextPageUrl is null on the last
 * page.
 */
public class AllOrdersModel {
    @SerializedName("items")
    @Expose
    public List<TripModel> items = null;
    @SerializedName("next_page_url")
    @Expose
    public String nextPageUrl;
}
