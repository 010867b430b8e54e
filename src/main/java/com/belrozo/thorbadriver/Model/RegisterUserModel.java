/*
 * Serializable holder for registration input: contact details, codes, photo references stored as
 * Strings, and the chosen car type id. It has no logic and no annotations.
 */
package com.belrozo.thorbadriver.Model;

import java.io.Serializable;

public class RegisterUserModel  implements Serializable {
    public String mobile;
    public String full_name;
    public String fcm_token;
    public String email;
    public String promoCode;
    public String referral_code;
    public String platePhoto;
    public String insurancePhoto;
    public String identiyPhoto;
    public String carRegisterPhoto;
    public int car_type_id ;
}
