/*
 * Holds at most one open Camera and a previewing flag, and these guard every other call. Starting,
 * stopping and frame requests do nothing unless the camera is open, and frame requests also need a
 * running preview. openDriver must run first, with the surface the preview draws to; it picks the
 * preview size that getFramingRect reports and that each delivered frame is tagged with. All
 * public methods are synchronized on this object, so callers on different threads share one camera
 * state.
 */
package com.ixnetro.lot.zxing.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera for a portrait preview and hands single preview frames to the decoder.
 */
public final class CameraManager {

    private final Context context;
    private Camera camera;
    private Camera.Size previewSize;
    private boolean previewing;

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        // Reuses a camera that is already open, so a second call only rebinds the surface and
        // reapplies the parameters.
        Camera theCamera = camera;
        if (theCamera == null) {
            // Camera.open() returns null when the device has no back-facing camera; that case is
            // turned into an IOException here.
            theCamera = Camera.open();
            if (theCamera == null) {
                throw new IOException("No camera");
            }
            camera = theCamera;
        }
        theCamera.setPreviewDisplay(holder);
        Camera.Parameters parameters = theCamera.getParameters();
        previewSize = findPreviewSize(parameters);
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        theCamera.setParameters(parameters);
        // Turns the on-screen preview a quarter turn for portrait; frames from the preview
        // callback stay landscape.
        theCamera.setDisplayOrientation(90);
    }

    /**
     * The largest preview size not wider than the screen's long side.
     */
    private Camera.Size findPreviewSize(Camera.Parameters parameters) {
        int screenLong = Math.max(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
        // Starts from the current size, which is kept when the list is null or no size fits.
        Camera.Size best = parameters.getPreviewSize();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            int bestPixels = 0;
            for (Camera.Size size : sizes) {
                int pixels = size.width * size.height;
                // Example on a screen whose long side is 1920 px: 1920x1080 beats 1280x720, and
                // 2560x1440 is skipped as too wide.
                if (size.width <= screenLong && pixels > bestPixels) {
                    best = size;
                    bestPixels = pixels;
                }
            }
        }
        return best;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            // The preview is stopped before release, so previewing is reset and no frame callback
            // is left set.
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // Clears any pending one-shot callback so no frame arrives after the stop.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to the handler as message {@code what} with the frame bytes as
     * obj and the frame width and height as arg1 and arg2.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // Width and height come from the preview size chosen in openDriver.
                    handler.obtainMessage(what, previewSize.width, previewSize.height, data).sendToTarget();
                }
            });
        }
    }

    /**
     * Size of the preview frames, in the camera's landscape orientation.
     */
    public synchronized Camera.Size getFramingRect() {
        return previewSize;
    }
}
