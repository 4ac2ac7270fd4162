package com.ixnetro.lot.util;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;

public class DisplayUtils {
    private static float density = -1;
    private static float scaledDensity = -1;

    private static final Handler handler = new Handler();

    private static void ensureDensity(Context context) {
        if (density <= 0 || scaledDensity <= 0) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            density = dm.density;
            scaledDensity = dm.scaledDensity;
        }
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        DisplayUtils.density = dm.density;
        DisplayUtils.scaledDensity = dm.scaledDensity;
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        DisplayUtils.density = dm.density;
        DisplayUtils.scaledDensity = dm.scaledDensity;
        return dm.heightPixels;
    }

    public static float dpToPx(Context context, float dp) {
        // 0.5f for rounded
        if (density <= 0) {
            ensureDensity(context);
        }
        return dp * density + ((dp >= 0) ? 0.5f : -0.5f);
    }

    public static int px2dp(Context context, int px) {
        // 0.5f for rounded
        if (density <= 0) {
            ensureDensity(context);
        }
        return (int) (px / density + ((px >= 0) ? 0.5f : -0.5f));
    }
}
