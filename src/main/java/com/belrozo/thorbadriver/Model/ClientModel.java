/*
 * Gson model of a user or driver profile: contact details, location, tokens, documents and the
 * nested car. Several flags arrive either as booleans or as numbers, so they are held as Object,
 * and the is* methods turn them into booleans. Other flags, such as verifiedByAdmin, are plain
 * ints with no helper.
 */
package com.belrozo.thorbadriver.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ClientModel implements Serializable {
    @SerializedName("id")
    @Expose
    public int id;

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("email")
    @Expose
    public String email;

    @SerializedName("mobile")
    @Expose
    public String mobile;
    @SerializedName("mobile_verified_at")
    @Expose
    public String mobileVerifiedAt;
    @SerializedName("lat")
    @Expose
    public double lat;
    @SerializedName("lng")
    @Expose
    public double lng;
    @SerializedName("avatar")
    @Expose
    public String avatar;
    @SerializedName("email_verified_at")
    @Expose
    public Object emailVerifiedAt;
    @SerializedName("is_online")
    @Expose
    public Object isOnline;
    @SerializedName("confirmed")
    @Expose
    public Object confirmed;
    @SerializedName("active")
    @Expose
    public Object active;
    @SerializedName("credits")
    @Expose
    public String credits;
    @SerializedName("reference_id")
    @Expose
    public Object referenceId;
    @SerializedName("lang")
    @Expose
    public String lang;
    @SerializedName("platform")
    @Expose
    public String platform;
    @SerializedName("from_app")
    @Expose
    public Object fromApp;
    @SerializedName("fcm_token")
    @Expose
    public String fcmToken;
    @SerializedName("app_status")
    @Expose
    public Object appStatus;
    @SerializedName("remember_token")
    @Expose
    public Object rememberToken;
    @SerializedName("api_token")
    @Expose
    public String apiToken;
    @SerializedName("created_at")
    @Expose
    public String createdAt;
    @SerializedName("updated_at")
    @Expose
    public String updatedAt;

    @SerializedName("first_name")
    @Expose
    public Object firstName;

    @SerializedName("second_name")
    @Expose
    public Object secondName;

    @SerializedName("last_name")
    @Expose
    public Object lastName;
    @SerializedName("captain_identity_photo")
    @Expose
    public String captainIdentityPhoto;
    @SerializedName("driving_license_attach")
    @Expose
    public Object drivingLicenseAttach;
    @SerializedName("iban_attach")
    @Expose
    public Object ibanAttach;
    /**
     * A nested DriverCarModel, which is Serializable along with its brand, so the whole profile
     * can be serialized.
     */
    @SerializedName("car")
    @Expose
    public DriverCarModel car;
    @SerializedName("rating")
    @Expose
    public double rating;
    /**
     * An int flag, read directly with no conversion to a boolean.
     */
    @SerializedName("verified_by_admin")
    @Expose
    public int verifiedByAdmin;
    @SerializedName("referral_id")
    @Expose
    public Object referralId;
    @SerializedName("referral_code")
    @Expose
    public Object referralCode;
    /**
     * Has no Gson annotations, so whether Gson reads or writes it depends on how the Gson instance
     * is configured.
     */
    public String password;



    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }



    /**
     * A Boolean is returned as it is. Gson turns a JSON number into a Double when the target is
     * Object, so 1 becomes 1.0 and returns true. Anything else returns false: 0, null, or the
     * string "1".
     */
    public boolean isActive() {
        if (active instanceof Boolean) {
            return (boolean) active;

        } else {
            return active instanceof Double && ((double) active) == 1;
        }

    }
    /**
     * Same conversion as isActive, applied to fromApp.
     */
    public boolean isFromApp() {
        if (fromApp instanceof Boolean) {
            return (boolean) fromApp;

        } else {
            return fromApp instanceof Double && ((double) fromApp) == 1;
        }

    }

    /**
     * Same conversion as isActive, applied to confirmed.
     */
    public boolean isConfirmed() {
        if (confirmed instanceof Boolean) {
            return (boolean) confirmed;

        } else {
            return confirmed instanceof Double && ((double) confirmed) == 1;
        }

    }
    /**
     * The method shares its name with the field isOnline. Inside it, the field is what gets read
     * and converted, as in isActive.
     */
    public boolean isOnline() {
        if (isOnline instanceof Boolean) {
            return (boolean) isOnline;

        } else {
            return isOnline instanceof Double && ((double) isOnline) == 1;
        }

    }
}
