package com.ixnetro.lot.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class AssetReader {

    /**
     * Opens name plus ".txt". Both methods decode the bytes as UTF-8 and return "read-exception"
     * on IOException, which looks the same as an asset containing that text.
     */
    public static String readTxtAsset(Context ctx, String name) {
        String result = "read-exception";
        try {
            InputStream is = ctx.getAssets().open(name + ".txt");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            result = new String(buffer, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String readAsset(Context ctx, String name) {
        String result = "read-exception";
        try {
            InputStream is = ctx.getAssets().open(name);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            result = new String(buffer, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
