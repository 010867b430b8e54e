/*
 * Gson model of one page of notifications. It carries the page numbers, the page URLs, the item
 * range and the total, plus a separate count of unread notifications.
 */
package com.belrozo.thorbadriver.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AllNotificationModel {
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
     * Starts as null and stays null if the response has no "items" key, so callers must check it
     * before iterating.
     */
    @SerializedName("items")
    @Expose
    public List<NotificationModel> items = null;
    @SerializedName("next_page_url")
    @Expose
    public String nextPageUrl;
    @SerializedName("per_page")
    @Expose
    public int perPage;
    /**
     * Typed as Object, so Gson accepts either a JSON null or a string here. Callers must check the
     * runtime type.
     */
    @SerializedName("prev_page_url")
    @Expose
    public Object prevPageUrl;
    @SerializedName("to")
    @Expose
    public int to;
    @SerializedName("total")
    @Expose
    public int total;

    /**
     * Not part of the paging data. It is read from its own key alongside the page.
     */
    @SerializedName("unread_notifications_count")
    @Expose
    public int unreadNotificationsCount;

}
