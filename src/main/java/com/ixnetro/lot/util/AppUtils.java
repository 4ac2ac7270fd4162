/*
 * Reads the app's version name from the package manager. If the lookup throws, it returns the
 * fixed fallback "0.9.0" instead.
 */
package com.ixnetro.lot.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtils {

    public static String getVersionName(Context context) {
        String version = "0.9.0";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            version = pi.versionName;
        } catch (Exception e) {
        }
        return version;
    }

}
