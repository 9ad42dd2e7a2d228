/*
 * Keeps one process-wide wrapper, made on first request, over the private preferences file
 * evrorex_prefs. Only the first caller's context is used, and only its application context is
 * kept, so no activity is held.
 */
package com.newstand.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtility {
    private static SharedPreferenceUtility instance;
    private final SharedPreferences preferences;

    private SharedPreferenceUtility(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("evrorex_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferenceUtility getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferenceUtility(context);
        }
        return instance;
    }

    public void putString(String key, String value) {
        // apply saves to disk in the background, but the new value can be read at once.
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key) {
        // Keys that were never set read as 0.
        return preferences.getInt(key, 0);
    }
}
