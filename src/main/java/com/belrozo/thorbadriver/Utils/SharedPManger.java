package com.belrozo.thorbadriver.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the app's shared preferences. Every instance reads and writes the same
 * file, whatever Context built it.
 */
public class SharedPManger {
    SharedPreferences sharedPreferences;

    public SharedPManger(Context context) {
        sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Returns null when nothing is stored under key.
     */
    public String getDataString(String key) {
        return sharedPreferences.getString(key, null);
    }

    /**
     * A null value removes the key.
     */
    public void SetData(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }
}
