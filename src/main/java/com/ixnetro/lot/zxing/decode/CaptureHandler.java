/*
 * Uses two handlers: this one on the main thread and decodeHandler on its own decode thread. The
 * constructor starts the preview and asks for one frame. That frame goes to the decode thread,
 * where decode turns it upright, crops it to the activity's scan rect and posts success or failure
 * back to the main thread; a failure then asks for the next frame. The running flag ends the loop
 * after the first hit or after quitSynchronously, and messages arriving afterwards are dropped.
 */
package com.ixnetro.lot.zxing.decode;

import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ixnetro.lot.zxing.CaptureActivity;
import com.ixnetro.lot.zxing.camera.CameraManager;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the scan loop: each preview frame is decoded on a worker thread; a miss asks for the next
 * frame, a hit goes back to the activity on the main thread.
 */
public final class CaptureHandler extends Handler {

    /** Decode modes: one-dimensional barcodes, QR codes, or both (0x300). */
    public static final int BARCODE_MODE = 0x100;
    public static final int QRCODE_MODE = 0x200;

    /**
     * DECODE goes to the decode thread; the other two codes come back to this handler.
     */
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private final CaptureActivity activity;
    private final CameraManager cameraManager;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    /**
     * Configured once in the constructor, then used only by decode on the decode thread.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean running;

    public CaptureHandler(CaptureActivity activity, CameraManager cameraManager, int decodeMode) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        reader.setHints(buildHints(decodeMode));
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DECODE) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
        running = true;
        cameraManager.startPreview();
        cameraManager.requestPreviewFrame(decodeHandler, DECODE);
    }

    private static Map<DecodeHintType, Object> buildHints(int decodeMode) {
        List<BarcodeFormat> formats = new ArrayList<>();
        // Modes are bit flags tested separately, so 0x300 selects both lists; a mode with neither
        // bit gives an empty format list.
        if ((decodeMode & BARCODE_MODE) != 0) {
            formats.add(BarcodeFormat.EAN_13);
            formats.add(BarcodeFormat.EAN_8);
            formats.add(BarcodeFormat.UPC_A);
            formats.add(BarcodeFormat.CODE_128);
            formats.add(BarcodeFormat.CODE_39);
        }
        if ((decodeMode & QRCODE_MODE) != 0) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        return hints;
    }

    /**
     * The frame comes in landscape; it is turned upright first so the crop rect of the portrait
     * screen applies.
     */
    private void decode(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Rotates the image 90 degrees clockwise: source pixel (x, y) lands in row x,
                // column height - 1 - y. In a 4x2 frame, pixel (0,0) goes to index 1 and pixel
                // (3,1) to index 6. Only the first width*height bytes, the Y plane, are copied.
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        int rotatedWidth = height;
        int rotatedHeight = width;
        // Called on the decode thread; a null rect skips decoding and reports a failure, so the
        // loop keeps asking for frames.
        Rect rect = activity.getCropRect();
        Result result = null;
        if (rect != null) {
            Rect crop = new Rect(rect);
            // Clamps the rect to the rotated frame so the luminance source is given a region
            // inside it.
            crop.intersect(0, 0, rotatedWidth, rotatedHeight);
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, rotatedWidth, rotatedHeight,
                    crop.left, crop.top, crop.width(), crop.height(), false);
            try {
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException ignored) {
            } finally {
                // Reset after every attempt, hit or miss, so no reader state carries into the next
                // frame.
                reader.reset();
            }
        }
        if (result != null) {
            obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
        } else {
            obtainMessage(DECODE_FAILED).sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Drops results that arrive after a hit or after quitSynchronously.
        if (!running) {
            return;
        }
        if (msg.what == DECODE_SUCCEEDED) {
            // Cleared before the result is handed over, so a later failure message cannot request
            // more frames.
            running = false;
            activity.handleDecodeResult((Result) msg.obj);
        } else if (msg.what == DECODE_FAILED) {
            cameraManager.requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    public void quitSynchronously() {
        // Order matters: clearing running first turns any late message into a no-op, and stopping
        // the preview clears the pending frame callback. The decode thread then gets at most 500
        // ms to finish before leftover result messages are removed.
        running = false;
        cameraManager.stopPreview();
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException ignored) {
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
