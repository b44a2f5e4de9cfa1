package com.norsato.android.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns the content that an image pick returns into a file that can be decoded, then calls back.
 */
public class ImagePicker {
    Activity activity;
    PickCallback callback;
    public String pickedPath;

    public interface PickCallback {
        void onImageReady();
    }

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(PickCallback callback) {
        this.callback = callback;
    }

    /**
     * Copies the picked content into the cache folder. Content that can't be read leaves
     * pickedPath as it was and makes no call back.
     */
    public void handleResult(Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null) return;
        File file = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis());
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            return;
        }
        pickedPath = file.getAbsolutePath();
        if (callback != null) callback.onImageReady();
    }
}
