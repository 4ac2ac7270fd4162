/*
 * Reads an asset file fully into a UTF-8 string; readTxtAsset appends ".txt" to the name first.
 */
package com.ixnetro.lot.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetReader {

    public static String readTxtAsset(Context ctx, String name) {
        return readAsset(ctx, name + ".txt");
    }

    public static String readAsset(Context ctx, String name) {
        // Returned unchanged when opening or reading throws an IOException, so callers get the
        // text "read-exception" instead of null.
        String result = "read-exception";
        try {
            InputStream is = ctx.getAssets().open(name);
            try {
                int size = is.available();
                // available() is only an estimate, so the buffer is at least 8192 bytes and the
                // loop reads until the end of the stream.
                byte[] buffer = new byte[Math.max(size, 8192)];
                ByteArrayOutputStream out = new ByteArrayOutputStream(buffer.length);
                int n;
                while ((n = is.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                result = out.toString("utf-8");
            } finally {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
