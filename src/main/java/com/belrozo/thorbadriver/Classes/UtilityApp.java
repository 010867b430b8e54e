/*
 * Reads and writes every setting through the one SharedPManger that RootApplication holds, under
 * Constants keys; nothing is cached, so each getter reads storage again. Plain strings are stored
 * as they are, booleans and ints as their String.valueOf text, and objects as Gson JSON. Being
 * logged in is not a separate flag: it only means that member JSON is present, so logOut and
 * setUserData(null) both end the session.
 */
package com.belrozo.thorbadriver.Classes;

import com.belrozo.thorbadriver.Model.MemberModel;
import com.belrozo.thorbadriver.Model.UserLocationModel;
import com.belrozo.thorbadriver.RootApplication;
import com.belrozo.thorbadriver.Utils.LocaleUtils;
import com.belrozo.thorbadriver.Utils.SharedPManger;
import com.google.gson.Gson;

import java.util.Locale;

/**
 * The session and app settings, kept in RootApplication's SharedPManger under the Constants.KEY_*
 * keys. Objects are stored as Gson JSON. RootApplication.onCreate must have run.
 */
public class UtilityApp {

    private static SharedPManger prefs() {
        return RootApplication.getInstance().getSharedPManger();
    }

    private static <T> T readJson(String key, Class<T> type) {
        String json = prefs().getDataString(key);
        // A new Gson is built on each call; an absent key gives null rather than an empty object.
        return json == null ? null : new Gson().fromJson(json, type);
    }

    private static void writeJson(String key, Object value) {
        // A null value removes the key, so a later readJson on it returns null.
        prefs().SetData(key, value == null ? null : new Gson().toJson(value));
    }

    public static boolean isLogin() {
        // Each call parses the stored JSON once just to test it for null.
        return getUserData() != null;
    }

    /**
     * null when logged out.
     */
    public static MemberModel getUserData() {
        return readJson(Constants.KEY_MEMBER, MemberModel.class);
    }

    public static void setUserData(MemberModel user) {
        writeJson(Constants.KEY_MEMBER, user);
    }

    /**
     * The Authorization header value, "Bearer " + the member's api_token; null when logged out.
     */
    public static String getUserToken() {
        MemberModel user = getUserData();
        // A stored member that has no apiToken still counts as logged in but yields no header.
        if (user == null || user.apiToken == null) {
            return null;
        }
        // Example: an apiToken of "abc" gives "Bearer abc".
        return Constants.TOKEN_PREFIX + user.apiToken;
    }

    public static void logOut() {
        // This removes the key and has the same effect as setUserData(null).
        prefs().SetData(Constants.KEY_MEMBER, null);
    }

    /**
     * null until a language is saved (first run).
     */
    public static String getLanguage() {
        return prefs().getDataString(Constants.KEY_MEMBER_LANGUAGE);
    }

    public static void setLanguage(String lang) {
        prefs().SetData(Constants.KEY_MEMBER_LANGUAGE, lang);
    }

    /**
     * Applies the saved language to the app's resources.
     */
    public static void setAppLanguage() {
        String lang = getLanguage();
        // With no saved language the current locale is left as it is.
        if (lang != null) {
            RootApplication app = RootApplication.getInstance();
            // LocaleUtils.setLocale also makes this locale the JVM default before the resources
            // are updated.
            LocaleUtils.setLocale(new Locale(lang));
            LocaleUtils.updateConfig(app, app.getResources().getConfiguration());
        }
    }

    public static String getFCMToken() {
        return prefs().getDataString(Constants.KEY_FIREBASE_TOKEN);
    }

    public static void setFCMToken(String token) {
        prefs().SetData(Constants.KEY_FIREBASE_TOKEN, token);
    }

    public static boolean isShowWorkHours() {
        // Boolean.parseBoolean returns false for null and for any text other than "true" (case
        // ignored), so this is false until it is set.
        return Boolean.parseBoolean(prefs().getDataString(Constants.KEY_SHOW_WORK_HOUR));
    }

    public static void setShowWorkHour(boolean show) {
        prefs().SetData(Constants.KEY_SHOW_WORK_HOUR, String.valueOf(show));
    }

    /**
     * null until a location is saved.
     */
    public static UserLocationModel getUserLocation() {
        return readJson(Constants.KEY_MEMBER_LOCATION, UserLocationModel.class);
    }

    public static void setUserLocation(UserLocationModel location) {
        writeJson(Constants.KEY_MEMBER_LOCATION, location);
    }

    /**
     * 0 until a count is saved.
     */
    public static int getNotificaionCount() {
        String count = prefs().getDataString(Constants.KEY_NOTIFICATION_COUNT);
        // A stored "3" gives 3; Integer.parseInt throws on text that is not a whole number.
        return count == null ? 0 : Integer.parseInt(count);
    }

    public static void setNotificaionCount(int count) {
        prefs().SetData(Constants.KEY_NOTIFICATION_COUNT, String.valueOf(count));
    }
}
