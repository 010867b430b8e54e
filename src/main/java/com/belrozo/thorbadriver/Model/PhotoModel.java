/*
 * Uploaded photo reference. The JSON key "file_name" fills the field named path.
 */
package com.belrozo.thorbadriver.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PhotoModel {
    @Expose
    @SerializedName("id")
    public int id;
    @Expose
    @SerializedName("file_name")
    public String path;
}
