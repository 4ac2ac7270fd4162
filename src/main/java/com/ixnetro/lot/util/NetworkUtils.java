package com.ixnetro.lot.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * Returns true when an active network reports available. It does not check isConnected or real
     * internet reachability.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean flag = false;
        // The application context is used, so any Context works without holding a reference to an
        // activity.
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
}
