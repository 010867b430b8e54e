/*
 * Holds a verification code and a send flag in package-private fields, set through setters. Only
 * the code has a getter.
 */
package com.belrozo.thorbadriver.Model;

public class VerficationObject {
    String code;

    public void setCode(String code) {
        this.code = code;
    }

    public void setSend(boolean send) {
        this.send = send;
    }

    boolean send;

    public String getCode() {
        return code;
    }
}
