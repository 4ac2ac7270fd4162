/*
 * Answers connectivity questions from the active network that ConnectivityManager reports,
 * fetching the system service from the application context on every call. Every query except
 * isNetworkAvailable goes through activeInfo, and a missing manager or no active network reads as
 * offline. The helpers differ only in the test they apply: available, connected, connected and not
 * on a 2G-class mobile subtype, connected on Wi-Fi, or the type code or type name of the connected
 * network. No state is kept between calls.
 */
package com.ixnetro.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The state of the device's network connection.
 */
public class NetworkUtils {

    /**
     * Returned by getNetworkType when nothing is connected; it lies outside the non-negative TYPE_
     * codes such as TYPE_MOBILE and TYPE_WIFI.
     */
    public static final int NETWORK_NONE = -1;

    /**
     * Tests isAvailable rather than isConnected, so it can return true while the network is still
     * coming up; isNetworkConnected is the stricter check.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean flag = false;
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                flag = true;
            }
        }
        return flag;
    }

    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * Returns true when the active network is connected and can pass data.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * Connected and not merely on a slow 2G link.
     */
    public static boolean isNetworkStable(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected()) {
            return false;
        }
        // Wi-Fi and every other non-mobile type count as stable without looking at the subtype.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        // Only these four subtypes are rejected; any other mobile subtype, including an unknown
        // one, counts as stable.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return false;
            default:
                return true;
        }
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The ConnectivityManager type of the active network, or NETWORK_NONE when offline.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() ? info.getType() : NETWORK_NONE;
    }

    public static String getNetworkName(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() ? info.getTypeName() : "NONE";
    }
}
