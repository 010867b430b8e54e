/*
 * Notification record parsed from JSON. It holds titles and stories in a default form plus _ar and
 * _en variants, along with publication and expiry timestamps kept as raw strings. getIsRead turns
 * the loosely typed is_read value into a boolean.
 */
package com.belrozo.thorbadriver.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationModel {


    @Expose
    @SerializedName("active")
    public int active;
    @Expose
    @SerializedName("created_at")
    public String createdAt;
    @Expose
    @SerializedName("expired_at")
    public String expiredAt;
    @Expose
    @SerializedName("id")
    public int id;
    /**
     * Object because the JSON may hold a number or a boolean here; read it through getIsRead.
     */
    @Expose
    @SerializedName("is_read")
    public Object isRead;
    @Expose
    @SerializedName("photo")
    public String photo;
    @Expose
    @SerializedName("published_at")
    public String publishedAt;
    @Expose
    @SerializedName("story")
    public String story;
    @Expose
    @SerializedName("story_ar")
    public String storyAr;
    @Expose
    @SerializedName("story_en")
    public String storyEn;
    @Expose
    @SerializedName("title")
    public String title;
    @Expose
    @SerializedName("title_ar")
    public String titleAr;
    @Expose
    @SerializedName("title_en")
    public String titleEn;
    /**
     * Unlike createdAt this is Object, so it may be null or a non-String value.
     */
    @Expose
    @SerializedName("updated_at")
    public Object updatedAt;

    /**
     * Checks Double first: 1.0 gives true and 0.0 gives false. A Boolean is returned as is. null
     * or any other type gives false.
     */
    public boolean getIsRead() {
        if (isRead instanceof Double) {
            return ((double) isRead) == 1;
        }else if (isRead instanceof Boolean){
            return (boolean) isRead;
        }
        return false;
    }
}
