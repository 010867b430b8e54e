/*
 * Holds the account profile of the signed-in member as parsed from JSON, with each exposed field
 * bound to a snake_case key by @SerializedName. Flags the backend may send as either a JSON
 * boolean or a number are typed Object, and the isActive, isFromApp, isConfirmed and isOnline
 * helpers turn whatever Gson stored into a plain boolean. The class is Serializable, so an
 * instance can be passed whole between components.
 */
package com.belrozo.thorbadriver.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MemberModel implements Serializable {


    /**
     * Status text kept exactly as sent; nothing in this class interprets it.
     */
    @Expose
    @SerializedName("account_status")
    public String accountStatus;
    /**
     * Typed Object because Gson stores a JSON number as Double and a JSON boolean as Boolean; read
     * it through isActive.
     */
    @Expose
    @SerializedName("active")
    public Object active;
    @Expose
    @SerializedName("api_token")
    public String apiToken;
    @Expose
    @SerializedName("app_status")
    public Object appStatus;
    @Expose
    @SerializedName("avatar")
    public String avatar;
    @Expose
    @SerializedName("captain_identity_photo")
    public String captainIdentityPhoto;
    @Expose
    @SerializedName("car")
    public DriverCarModel car;
    @Expose
    @SerializedName("confirmed")
    public Object confirmed;
    @Expose
    @SerializedName("created_at")
    public String createdAt;
    /**
     * Plain double, so a missing or null credits key leaves it at 0.0 and cannot be told apart
     * from a real zero.
     */
    @Expose
    @SerializedName("credits")
    public double credits;
    @Expose
    @SerializedName("driving_license_attach")
    public Object drivingLicenseAttach;
    @Expose
    @SerializedName("email")
    public String email;
    @Expose
    @SerializedName("email_verified_at")
    public Object emailVerifiedAt;
    @Expose
    @SerializedName("fcm_token")
    public String fcmToken;
    /**
     * Name parts are Object, so they may hold a String, a Double or null, depending on what the
     * JSON carried.
     */
    @Expose
    @SerializedName("first_name")
    public Object firstName;
    @Expose
    @SerializedName("from_app")
    public Object fromApp;
    @Expose
    @SerializedName("iban_attach")
    public Object ibanAttach;
    @Expose
    @SerializedName("id")
    public int id;
    @Expose
    @SerializedName("is_online")
    public Object isOnline;
    @Expose
    @SerializedName("lang")
    public String lang;
    @Expose
    @SerializedName("last_name")
    public Object lastName;
    /**
     * lat and lng default to 0.0 when absent, which is a valid coordinate, so a missing position
     * is not signalled.
     */
    @Expose
    @SerializedName("lat")
    public double lat;
    @Expose
    @SerializedName("lng")
    public double lng;
    @Expose
    @SerializedName("mobile")
    public String mobile;
    @Expose
    @SerializedName("mobile_verified_at")
    public String mobileVerifiedAt;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("platform")
    public String platform;
    @Expose
    @SerializedName("rating")
    public double rating;
    @Expose
    @SerializedName("reference_id")
    public Object referenceId;
    @Expose
    @SerializedName("referral_code")
    public Object referralCode;
    @Expose
    @SerializedName("referral_id")
    public Object referralId;
    @Expose
    @SerializedName("remember_token")
    public Object rememberToken;
    @Expose
    @SerializedName("second_name")
    public Object secondName;
    @Expose
    @SerializedName("updated_at")
    public String updatedAt;
    /**
     * An int flag, so unlike the Object flags it expects a JSON number rather than true or false.
     */
    @Expose
    @SerializedName("verified_by_admin")
    public int verifiedByAdmin;
    public String password;
    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    /**
     * Checks Boolean first and then Double, so true or 1.0 give true, while 0.0, 2.0, a String
     * such as "1" or null all fall through to false.
     */
    public boolean isActive() {
        if (active instanceof Boolean) {
            return (boolean) active;
        }else if (active instanceof Double){
            return ((double) active) ==1;
        }
        return false;
    }

    public boolean isFromApp() {
        if (fromApp instanceof Boolean) {
            return (boolean) fromApp;
        }else if (fromApp instanceof Double){
            return ((double) fromApp) ==1;
        }
        return false;
    }

    public boolean isConfirmed() {
        if (confirmed instanceof Boolean) {
            return (boolean) confirmed;
        }else if (confirmed instanceof Double){
            return ((double) confirmed) ==1;
        }
        return false;
    }

    public boolean isOnline() {
        if (isOnline instanceof Boolean) {
            return (boolean) isOnline;
        }else if (isOnline instanceof Double){
            return ((double) isOnline) ==1;
        }
        return false;
    }
}
