/*
 * Pixel sizes of the action bar and the status bar, used when sizing a toolbar under the status
 * bar.
 */
package com.example.administrator.cookman.util;

import android.content.Context;
import android.util.TypedValue;

public class ActionBarUtil {

    private static int statusBarHeight = 0;

    public static int getActionBarSize(Context context) {
        final TypedValue v = new TypedValue();
        // Resolves the theme's actionBarSize attribute; if the theme lacks it, falls back to 44dp.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, v, true)) {
            return TypedValue.complexToDimensionPixelSize(v.data, context.getResources().getDisplayMetrics());
        }

        return DimenUtil.dpToPx(44);
    }

    public static int getStatusBarHeight(Context context) {
        // The height is cached in a static field, but a looked-up height of 0 is not kept, so the
        // lookup then repeats.
        if (statusBarHeight != 0) return statusBarHeight;

        int result = 0;
        int resourceID = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceID > 0) {
            result = context.getResources().getDimensionPixelSize(resourceID);
        }

        statusBarHeight = result;
        return result;
    }
}
