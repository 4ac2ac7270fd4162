/*
 * Converts between dp and pixels and reads screen size from display metrics. density and
 * scaledDensity are static caches filled on first need by ensureDensity and refreshed by every
 * getScreenWidth or getScreenHeight call. dpToPx and px2dp read that cache, while dp2px and
 * getScreenSize read fresh metrics through the application context.
 */
package com.ixnetro.lot.util;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class DisplayUtils {
    /**
     * -1 means the density has not been read yet; any value of zero or less triggers a read.
     */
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
        // The result is returned as a float without truncation, so the ±0.5 offset stays in the
        // value.
        return dp * density + ((dp >= 0) ? 0.5f : -0.5f);
    }

    public static int px2dp(Context context, int px) {
        // 0.5f for rounded
        if (density <= 0) {
            ensureDensity(context);
        }
        // The offset carries the sign of px because the cast truncates toward zero, so results
        // round away from zero on both sides. -46px at density 1.5 gives -30.67 - 0.5 = -31.17,
        // cast to -31, where plain truncation would give -30.
        return (int) (px / density + ((px >= 0) ? 0.5f : -0.5f));
    }

    /**
     * The view must already have layout params, otherwise this throws.
     */
    public static void setItemLayout(View itemView, Context context) {
        ViewGroup.LayoutParams ps = itemView.getLayoutParams();
        ps.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Rows get a fixed 36dp height and stretch to the parent's full width.
        ps.height = dp2px(context, 36);
        itemView.setLayoutParams(ps);
    }

    public static int dp2px(Context context, float dpValue) {
        // Fresh density on every call; the static cache is neither used nor updated here.
        float scale = context.getApplicationContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 15dp at density
        // 1.5 gives 22.5 + 0.5 = 23px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Keys are "width" and "height" in pixels, taken from the current display metrics. The values
     * follow the current orientation.
     */
    public static Map<String, Integer> getScreenSize(Context context) {
        Map<String, Integer> size = new HashMap<>();
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        size.put("width", dm.widthPixels);
        size.put("height", dm.heightPixels);
        return size;
    }
}
