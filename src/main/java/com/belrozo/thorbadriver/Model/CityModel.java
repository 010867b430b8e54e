/*
 * Gson model of a city: an id, Arabic and English titles, a plain title, a status and timestamps.
 */
package com.belrozo.thorbadriver.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CityModel {
    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("title_ar")
    @Expose
    public String titleAr;
    @SerializedName("title_en")
    @Expose
    public String titleEn;
    /**
     * Filled only from the "title" key. It is not derived from titleAr or titleEn.
     */
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("status")
    @Expose
    public int status;
    @SerializedName("created_at")
    @Expose
    public String createdAt;
    /**
     * Typed as Object, so a JSON null or a string both deserialize here. createdAt is a String.
     */
    @SerializedName("updated_at")
    @Expose
    public Object updatedAt;

    public int getId() {
        return id;
    }
}
