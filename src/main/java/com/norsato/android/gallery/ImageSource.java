package com.norsato.android.gallery;

import android.graphics.Bitmap;

import com.norsato.android.image.ImageUtils;

/**
 * A picture file, with a smaller thumbnail file beside it or none (null).
 */
public class ImageSource {
    final String path;
    final String thumbnail;

    public ImageSource(String path, String thumbnail) {
        this.path = path;
        this.thumbnail = thumbnail;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /** The thumbnail, its longer side at most size. */
    public Bitmap loadScaled(int size) {
        return ImageUtils.decodeScaled(thumbnail, size);
    }

    public Bitmap loadFullSize() {
        return ImageUtils.decodeScaled(path, 0);
    }
}
