/*
 * Gson model of one page of tickets, with the same paging fields as the notification page.
 * TicketsFragment reads items to decide whether to show the list, and passes the whole page to its
 * adapter.
 */
package com.belrozo.thorbadriver.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AllTicketsModel {
    @SerializedName("current_page")
    @Expose
    public int currentPage;
    @SerializedName("first_page_url")
    @Expose
    public String firstPageUrl;
    @SerializedName("from")
    @Expose
    public int from;
    @SerializedName("last_page")
    @Expose
    public int lastPage;
    @SerializedName("last_page_url")
    @Expose
    public String lastPageUrl;
    /**
     * Null when the key is missing. TicketsFragment treats null the same as an empty list and
     * shows the empty state.
     */
    @SerializedName("items")
    @Expose
    public List<TicketModel> items = null;
    @SerializedName("next_page_url")
    @Expose
    public String nextPageUrl;
    @SerializedName("per_page")
    @Expose
    public int perPage;
    @SerializedName("prev_page_url")
    @Expose
    public Object prevPageUrl;
    @SerializedName("to")
    @Expose
    public int to;
    @SerializedName("total")
    @Expose
    public int total;
}
