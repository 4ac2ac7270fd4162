/*
 * Static wrapper over one private preferences file named "sp_lot", opened from the application
 * context so no screen is held.
 */
package com.ixnetro.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings file. init() runs once from the application; every call after it needs no
 * Context.
 */
public class SpUtils {

    /**
     * Null until init runs; every getter and setter before that throws NullPointerException.
     */
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("sp_lot", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background; the new value is visible to the next get at
        // once.
        preferences.edit().putString(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
