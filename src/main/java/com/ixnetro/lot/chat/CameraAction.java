/*
 * Launches the camera for a photo, saves the returned bitmap as a JPEG in the app cache and hands
 * its path to the chat input. Without a camera app the tap does nothing. A cancel, missing data or
 * failed write ends quietly with nothing sent.
 */
package com.ixnetro.lot.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.example.chatinput.more.MoreAction;
import com.ixnetro.lot.util.ActivityResultHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * "拍摄": takes a photo with the camera app and sends the saved picture's path through the input
 * listener.
 */
public class CameraAction extends MoreAction {

    public CameraAction(Activity activity, String title, int iconRes) {
        super(activity, title, iconRes);
    }

    @Override
    public void onClick() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no app handles the intent, and starting the intent
        // then would fail.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return;
        }
        new ActivityResultHelper(activity).startForResult(intent, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null
                    || getInputListener() == null) {
                return;
            }
            // The intent sets no output URI, so the camera returns only a small bitmap in the
            // "data" extra, and that bitmap is what gets saved.
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            if (photo == null) {
                return;
            }
            File file = new File(activity.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                return;
            }
            getInputListener().onSendItem(file.getAbsolutePath());
        });
    }
}
