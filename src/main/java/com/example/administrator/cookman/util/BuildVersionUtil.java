/*
 * Compares the device's SDK level with a given API level; isLollipop is true on API 21 and above.
 */
package com.example.administrator.cookman.util;

import android.os.Build;

public class BuildVersionUtil {
    public static boolean isSdkAtLeast(int level) {
        return Build.VERSION.SDK_INT >= level;
    }

    public static boolean isSdkEqual(int level) {
        return Build.VERSION.SDK_INT == level;
    }

    public static boolean isLollipop() {
        return isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP);
    }
}
