package com.ixnetro.lot.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class DisplayUtils2 {

    /**
     * The view must already have layout params, otherwise this throws.
     */
    public static void setItemLayout(View itemView, Context context) {
        ViewGroup.LayoutParams ps = itemView.getLayoutParams();
        ps.width = ViewGroup.LayoutParams.MATCH_PARENT;
        ps.height = dp2px(context, 36);
        itemView.setLayoutParams(ps);
    }

    public static int dp2px(Context context, float dpValue) {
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
