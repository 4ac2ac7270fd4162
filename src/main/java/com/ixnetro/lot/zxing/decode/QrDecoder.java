/*
 * Turns a content Uri into a downsampled Bitmap, then that Bitmap into the text of a barcode.
 * loadBitmap reads the stream twice, once for the bounds only and once with a sample size, and its
 * result is meant to feed decodeQrCode. decodeQrCode converts the ARGB pixels to luminance and
 * hands them to ZXing's MultiFormatReader; with no format hint set, that reader accepts any format
 * it supports.
 */
package com.ixnetro.lot.zxing.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a QR code from a picture picked from the gallery.
 */
public final class QrDecoder {

    private static final int MAX_SIDE = 1024;

    private QrDecoder() {
    }

    /**
     * Loads the picture scaled down by powers of two until its longer side is at most 1024 px.
     * Returns null when it cannot be read.
     */
    public static Bitmap loadBitmap(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // In bounds-only mode only outWidth and outHeight are filled and no pixels are
            // allocated, so the stream has to be opened a second time for the real decode.
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            // Example: a 4000x3000 picture gives 4000, 2000, then 1000, so sample ends at 4 and
            // the result is about 1000x750. If the bounds read failed, both sides stay -1 and
            // sample stays 1.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /**
     * The code's text, or null when the picture holds none.
     */
    public static String decodeQrCode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Holds width*height ints at once; a bitmap from loadBitmap keeps this near a million at
        // most.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // TRY_HARDER trades speed for a more thorough search, which suits a single gallery
        // picture.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            return new MultiFormatReader().decode(binaryBitmap, hints).getText();
        } catch (ReaderException e) {
            // NotFoundException, ChecksumException and FormatException all extend ReaderException,
            // so both an absent code and a damaged one give null.
            return null;
        }
    }
}
