/*
 * Gson mapping of the account payload: the person object, an auth token and a verification object.
 * It has plain getters and setters and no logic.
 */
package com.belrozo.thorbadriver.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AccountObject {
    /**
     * The JSON key "client" is read into a DriverObject held in a field named person, so the key,
     * the type and the field name all differ.
     */
    @SerializedName("client")
    @Expose
    DriverObject person;

    @SerializedName("token")
    @Expose
    String token;

    /**
     * Filled from the "verificationCode" key. It stays null when the key is absent.
     */
    @SerializedName("verificationCode")
    @Expose
    VerficationObject verficationObject;



    public void setPerson(DriverObject person) {
        this.person = person;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVerficationObject(VerficationObject verficationObject) {
        this.verficationObject = verficationObject;
    }

    public DriverObject getPerson() {
        return person;
    }

    public String getToken() {
        return token;
    }

    public VerficationObject getVerficationObject() {
        return verficationObject;
    }
}
