/*
 * Stand-in for LitePal's org.litepal.LitePalApplication (LitePal is served by no registry): only the
 * member the app calls. initialize keeps the application context LitePal's database work runs on.
 */
package org.litepal;

import android.content.Context;

public class LitePalApplication {
    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }
}
