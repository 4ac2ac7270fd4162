/*
 * Scans a barcode or QR code from the camera preview, or decodes one from a gallery image, and
 * returns the decoded text to the calling activity before finishing. onResume builds a new
 * CameraManager each time. It then opens the camera at once if the preview surface already exists,
 * or registers for surfaceCreated to do it later. onPause stops the handler, timer and beep
 * player, then closes the camera driver. The hasSurface flag is shared by these callbacks.
 * initCamera may first ask for the camera permission and continue from onRequestPermissionsResult.
 * The getters expose the camera manager, handler and crop rect to the decode side.
 */
package com.ixnetro.lot.zxing;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.lot.R;
import com.ixnetro.lot.util.ActivityResultHelper;
import com.ixnetro.lot.zxing.camera.CameraManager;
import com.ixnetro.lot.zxing.decode.BeepManager;
import com.ixnetro.lot.zxing.decode.CaptureHandler;
import com.ixnetro.lot.zxing.decode.InactivityTimer;
import com.ixnetro.lot.zxing.decode.QrDecoder;
import com.google.zxing.Result;

import java.io.IOException;

/**
 * 扫描二维码界面，展示扫描界面
 */
public final class CaptureActivity extends Activity implements
        SurfaceHolder.Callback {
    private static final String TAG = CaptureActivity.class.getSimpleName();
    /**
     * Stays null until the camera has opened once; it is recomputed on every successful
     * initCamera.
     */
    private Rect cropRect;
    private CameraManager cameraManager;
    private CaptureHandler captureHandler;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;

    private SurfaceView previewView = null;
    private ScanBoxView scanBoxView = null;

    /**
     * True from surfaceCreated until surfaceDestroyed. onResume reads it to choose between opening
     * the camera now and waiting for the surface callback.
     */
    private boolean hasSurface = false;

    public CameraManager getCameraManager() {
        return cameraManager;
    }
    public Handler getHandler() {
        return captureHandler;
    }
    public Rect getCropRect() {
        return cropRect;
    }

    @Override
    public void onCreate(Bundle save) {
        super.onCreate(save);
        // Keeps the display awake while the preview runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_capture);
        previewView = (SurfaceView) findViewById(R.id.capture_preview);
        scanBoxView = (ScanBoxView) findViewById(R.id.capture_crop_view_v);

        findViewById(R.id.btn_close).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.tv_photo).setOnClickListener(v -> pickPhoto());

        // The timer and beep player are created once here. The timer is started on every resume
        // and shut down only in onDestroy.
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
    }

    //打开本地选择照片
    public void pickPhoto() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        new ActivityResultHelper(this).startForResult(intent, new ActivityResultHelper.ResultCallback() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final Uri uri = data.getData();
                    // Loading and decoding the bitmap runs on a worker thread. The result is
                    // posted back with runOnUiThread, because the toast and finish must run on the
                    // UI thread. If the bitmap cannot be loaded, nothing is shown.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final Bitmap bitmap = QrDecoder.loadBitmap(CaptureActivity.this, uri);
                            if(bitmap != null) {
                                //获取二维码的数据
                                final String result = QrDecoder.decodeQrCode(bitmap);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.i(TAG, "decodeQRCode:" + result);
                                        // An empty or null decode result shows a toast and keeps
                                        // the activity open.
                                        if (TextUtils.isEmpty(result)) {
                                            Toast.makeText(CaptureActivity.this, "未发现二维码", Toast.LENGTH_SHORT).show();
                                        } else {
                                            returnResult(result);
                                        }
                                    }
                                });
                            }
                        }
                    }).start();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume uses a fresh CameraManager because onPause closed the driver. Clearing
        // captureHandler lets initCamera build a new handler.
        cameraManager = new CameraManager(getApplication());
        captureHandler = null;
        if (hasSurface) {
            initCamera(previewView.getHolder());
        } else {
            // The surface does not exist yet, so surfaceCreated will call initCamera.
            previewView.getHolder().addCallback(this);
        }
        inactivityTimer.start();
    }

    @Override
    protected void onPause() {
        // The handler is stopped and dropped before the camera driver is closed in the steps
        // below.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        inactivityTimer.onPause();
        beepManager.close();
        //重要，资源关闭
        cameraManager.closeDriver();
        // The callback is removed only while no surface exists. Otherwise it stays registered, so
        // surfaceDestroyed can still reset hasSurface.
        if (!hasSurface) {
            previewView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null " + "surface!");
        }
        // The guard keeps initCamera from running twice for the same surface.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * Each decoded frame resets the inactivity timer and plays a beep before its text goes through
     * the same empty check as the gallery path.
     */
    public void handleDecodeResult(Result result) {
        inactivityTimer.onActivity();
        beepManager.playBeep();
        String resultString = result.getText();
        handleQrText(resultString);
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // surfaceCreated only logs a null holder, so a null surface ends up throwing here.
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // A second call while the camera is open changes nothing.
        if (cameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        // On API 23 and above without the camera permission, this requests it with code 2 and
        // returns. A grant re-enters initCamera with the preview holder.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
                return;
            }
        }

        try {
            cameraManager.openDriver(surfaceHolder);
            // A handler exists at most once per resume, since onResume and onPause both clear it.
            // It decodes both barcode and QR modes.
            if (captureHandler == null) {
                captureHandler = new CaptureHandler(this, cameraManager, CaptureHandler.BARCODE_MODE | CaptureHandler.QRCODE_MODE);
            }
            // Runs only after openDriver succeeds, so the crop rect follows the opened camera's
            // framing rect.
            computeCropRect();
        } catch (IOException ioe) {
            // IO and runtime failures both end in the same dialog.
            Log.w(TAG, ioe);
            showCameraError();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
            showCameraError();
        }
    }

    private void showCameraError() {
        // Both the OK button and cancelling the dialog finish the activity, so a camera failure
        // always leaves the screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage("Camera error");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { finish(); }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) { finish(); }
        });
        builder.show();
    }

    private void computeCropRect() {
        int scanHeight = cameraManager.getFramingRect().height;
        int scanWidth = cameraManager.getFramingRect().width;
        // Height is passed before width, in that order, to calculateCropRect.
        cropRect = scanBoxView.calculateCropRect(scanHeight, scanWidth);
    }


    private void handleQrText(String resultString) {
        if (TextUtils.isEmpty(resultString)) {
            ToastUtils.show(getString(R.string.qcode_empty));
        } else {
            returnResult(resultString);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 2 matches the request made in initCamera. Other codes go to the default handling.
        if (requestCode == 2) {
            // An empty grantResults array, as on an interrupted request, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initCamera(previewView.getHolder());
            } else {
                ToastUtils.show("Permission Denied");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    private void returnResult(String resultString) {
        Intent resultIntent = new Intent();
        // The caller reads the decoded text from this extra key, and the result code is RESULT_OK.
        resultIntent.putExtra("intent_key_result_success", resultString);
        this.setResult(RESULT_OK, resultIntent);
        this.finish();
    }
}
