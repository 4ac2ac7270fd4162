// Stand-in for LitePal (org.litepal.LitePalApplication), which no registry serves. The app only
// calls initialize(Context), which keeps the application context for the database.
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
