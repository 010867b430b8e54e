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

    public static boolean isLogin() {
        return getUserData() != null;
    }

    /**
     * null when logged out.
     */
    public static MemberModel getUserData() {
        String json = prefs().getDataString(Constants.KEY_MEMBER);
        return json == null ? null : new Gson().fromJson(json, MemberModel.class);
    }

    public static void setUserData(MemberModel user) {
        prefs().SetData(Constants.KEY_MEMBER, user == null ? null : new Gson().toJson(user));
    }

    /**
     * The Authorization header value, "Bearer " + the member's api_token; null when logged out.
     */
    public static String getUserToken() {
        MemberModel user = getUserData();
        if (user == null || user.apiToken == null) {
            return null;
        }
        return Constants.TOKEN_PREFIX + user.apiToken;
    }

    public static void logOut() {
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
        if (lang != null) {
            RootApplication app = RootApplication.getInstance();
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
        return Boolean.parseBoolean(prefs().getDataString(Constants.KEY_SHOW_WORK_HOUR));
    }

    public static void setShowWorkHour(boolean show) {
        prefs().SetData(Constants.KEY_SHOW_WORK_HOUR, String.valueOf(show));
    }

    /**
     * null until a location is saved.
     */
    public static UserLocationModel getUserLocation() {
        String json = prefs().getDataString(Constants.KEY_MEMBER_LOCATION);
        return json == null ? null : new Gson().fromJson(json, UserLocationModel.class);
    }

    public static void setUserLocation(UserLocationModel location) {
        prefs().SetData(Constants.KEY_MEMBER_LOCATION, location == null ? null : new Gson().toJson(location));
    }

    /**
     * 0 until a count is saved.
     */
    public static int getNotificaionCount() {
        String count = prefs().getDataString(Constants.KEY_NOTIFICATION_COUNT);
        return count == null ? 0 : Integer.parseInt(count);
    }

    public static void setNotificaionCount(int count) {
        prefs().SetData(Constants.KEY_NOTIFICATION_COUNT, String.valueOf(count));
    }
}
