/*
 * Reads an image file's pixel size into a map keyed "width" and "height", and applies a tint from
 * a color state list resource to a drawable before putting it on an ImageView.
 */
package com.ixnetro.lot.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

public class ImageUtils {
    public static Map<String, Integer> getImageSize(String imagePath) {
        Map<String, Integer> map = new HashMap<>();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With this flag left false, decodeFile decodes the whole bitmap; the size is then read
        // from outWidth and outHeight.
        options.inJustDecodeBounds = false;
        // 解码图片以读取宽和高
        BitmapFactory.decodeFile(imagePath, options);
        map.put("height", options.outHeight);
        map.put("width", options.outWidth);
        return map;
    }

    public static void tintImage(Context mContext, ImageView iv, int colorId, int imageId) {
        Drawable drawable = mContext.getResources().getDrawable(imageId);
        // Wrapping lets DrawableCompat apply the tint list on every supported platform version.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(drawable, mContext.getResources().getColorStateList(colorId));
        iv.setImageDrawable(drawable);
    }

}
