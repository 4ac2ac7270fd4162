/*
 * Shows a short toast from either a string or a string resource ID; both overloads build it with
 * Toast.makeText and show it at once.
 */
package com.example.administrator.cookman.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resID) {
        Toast.makeText(context, resID, Toast.LENGTH_SHORT).show();
    }
}
