/*
 * Shows short toasts built on the application context rather than the one passed in. A null
 * context, or an empty or null message for the text overload, shows nothing.
 */
package com.ixnetro.lot.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Holds the most recently created toast; each call replaces it with a new one.
     */
    private static Toast toast;

    public static void showToast(Context context, int resId) {
        if (context != null) {
            toast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public static void showToast(Context context, String msg) {
        if (context != null && !TextUtils.isEmpty(msg)) {
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

}
