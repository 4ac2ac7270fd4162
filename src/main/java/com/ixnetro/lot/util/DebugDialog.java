package com.ixnetro.lot.util;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * The developer dialog opened by tapping the login logo ten times.
 */
public class DebugDialog {

    public static void show(Activity activity, String info) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("调试信息")
                .setMessage(info)
                .setPositiveButton("确定", null)
                .show();
    }
}
