package com.belrozo.thorbadriver.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the login history. email holds the mobile number as the driver typed it.
 */
public class LoginMemberModel {
    @SerializedName("email")
    @Expose
    public String email;
}
