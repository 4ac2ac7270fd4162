/*
 * Converts dp values to pixels using the system display density.
 */
package com.example.administrator.cookman.util;

import android.content.res.Resources;

public class DimenUtil {
    private static int screenWidth = 0;

    private static int screenHeight = 0;

    public static int dpToPx(float dpValue) {
        // The scale is densityDpi/160, and adding 0.5 before the int cast rounds: 44dp at 480dpi
        // gives 132px.
        final float scale = Resources.getSystem().getDisplayMetrics().densityDpi / 160F;
        return (int) (dpValue * scale + 0.5f);
    }
}
