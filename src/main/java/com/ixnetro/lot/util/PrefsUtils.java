/*
 * Static helpers that read and write string, long and float values in one private
 * SharedPreferences file named LotCasio, fetched from the given context on each call. Writes use
 * apply, so they return before the value is written to disk, although later reads in the process
 * already see the new value.
 */
package com.ixnetro.lot.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {
    public static void putString(Context context, String key, String value) {
        // Some methods go through the application context and others use the given context
        // directly. Both resolve to the same per-app preference file.
        context.getSharedPreferences("LotCasio", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return context.getApplicationContext().getSharedPreferences("LotCasio", Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        context.getApplicationContext().getSharedPreferences("LotCasio", Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences("LotCasio", Context.MODE_PRIVATE);
        return prefs.getLong(key, defaultValue);
    }

    public static void putFloat(Context context, String key, float value) {
        context.getApplicationContext().getSharedPreferences("LotCasio", Context.MODE_PRIVATE).edit().putFloat(key, value).apply();
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        return context.getApplicationContext().getSharedPreferences("LotCasio", Context.MODE_PRIVATE).getFloat(key, defaultValue);
    }
}
