/*
 * Lets an activity draw under a transparent status bar and pads a Toolbar so its content sits
 * below that bar. setTransparentStatusBar extends layout behind the status bar; adjustToolbar
 * grows the toolbar by the status bar height and shifts its content down by the same amount.
 */
package com.example.administrator.cookman.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class StatusBarUtil {
    public static void setTransparentStatusBar(@NonNull Activity activity) {
        if (BuildVersionUtil.isLollipop()) {
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // KitKat has no setStatusBarColor, so the translucent-status window flag is set instead.
        if (BuildVersionUtil.isSdkEqual(Build.VERSION_CODES.KITKAT)) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public static void adjustToolbar(@NonNull Toolbar toolbar, Context context) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        // Example: a 72px status bar plus a 168px action bar gives a 240px toolbar, whose top 72px
        // become padding.
        lp.height = ActionBarUtil.getStatusBarHeight(context) + ActionBarUtil.getActionBarSize(context);
        toolbar.setLayoutParams(lp);

        toolbar.setPadding(0, ActionBarUtil.getStatusBarHeight(context), 0, 0);
        toolbar.requestLayout();
    }
}
