package com.norsato.android.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.ads.InterstitialAd;

public class ImageUtils {

    /**
     * Decodes the file with its longer side at most size, or at full size when size is not
     * positive. Returns null when the file is not a picture.
     */
    public static Bitmap decodeScaled(String path, int size) {
        if (path == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        if (longer <= 0) return null;
        options.inJustDecodeBounds = false;
        // Power-of-two subsampling first keeps the decode small, then an exact scale.
        options.inSampleSize = 1;
        while (size > 0 && longer / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || size <= 0) return bitmap;
        float scale = size / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale >= 1) return bitmap;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        if (scaled != bitmap) bitmap.recycle();
        return scaled;
    }

    /**
     * Shows the interstitial once it has loaded; otherwise the listener, when given, runs at once.
     */
    public static void showInterstitial(Runnable listener, InterstitialAd interstitial, Activity activity, String tag) {
        if (interstitial != null && !activity.isFinishing() && interstitial.isLoaded()) {
            interstitial.show();
        } else if (listener != null) {
            listener.run();
        }
    }
}
