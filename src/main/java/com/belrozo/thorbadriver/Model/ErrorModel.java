package com.belrozo.thorbadriver.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "error" part of a failed response envelope: one message per problem.
 */
public class ErrorModel {
    @SerializedName("details")
    @Expose
    public String[] details;
}
