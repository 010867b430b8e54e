package com.belrozo.thorbadriver.Utils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * Mobile number checks for typed numbers.
 */
public class PhoneHandler {

    /**
     * True for 7 to 15 ASCII digits and nothing else.
     */
    public static boolean isValidPhoneNumber(String phone) {
        return phone != null && phone.matches("[0-9]{7,15}");
    }

    /**
     * Checks number as dialled inside the country of countryCode ("00966" or "+966").
     */
    public static boolean validateUsing_libphonenumber(String countryCode, String number) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        String code = countryCode.startsWith("00") ? countryCode.substring(2) : countryCode.replace("+", "");
        String region = phoneNumberUtil.getRegionCodeForCountryCode(Integer.parseInt(code));
        try {
            Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(number, region);
            return phoneNumberUtil.isValidNumber(phoneNumber);
        } catch (NumberParseException e) {
            return false;
        }
    }
}
