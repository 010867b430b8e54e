/*
 * Static content page parsed from JSON: id, slug, title and story. photo is Object, so it accepts
 * null or any JSON type.
 */
package com.belrozo.thorbadriver.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PageModel {

    @Expose
    @SerializedName("id")
    public int id;
    @Expose
    @SerializedName("photo")
    public Object photo;
    @Expose
    @SerializedName("slug")
    public String slug;
    @Expose
    @SerializedName("story")
    public String story;
    @Expose
    @SerializedName("title")
    public String title;
}
