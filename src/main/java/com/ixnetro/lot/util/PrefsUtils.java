package com.ixnetro.lot.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {
    public static void putString2(Context c, String k, String v) {
        c.getSharedPreferences("LotCasio", Context.MODE_PRIVATE).edit().putString(k, v).apply();
    }

    public static String getString2(Context c, String k, String d) {
        return c.getApplicationContext().getSharedPreferences("LotCasio", Context.MODE_PRIVATE).getString(k, d);
    }

    public static void putLong2(Context c, String key, long v) {
        c.getApplicationContext().getSharedPreferences("LotCasio", Context.MODE_PRIVATE).edit().putLong(key, v).apply();
    }

    public static long getLong2(Context c, String key, long defaultValue) {
        SharedPreferences prefs = c.getSharedPreferences("LotCasio", Context.MODE_PRIVATE);
        return prefs.getLong(key, defaultValue);
    }

    public static void putFloat2(Context c, String k, float v) {
        c.getApplicationContext().getSharedPreferences("LotCasio", Context.MODE_PRIVATE).edit().putFloat(k, v).apply();
    }

    public static float getFloat2(Context c, String k, float d) {
        return c.getApplicationContext().getSharedPreferences("LotCasio", Context.MODE_PRIVATE).getFloat(k, d);
    }
}
