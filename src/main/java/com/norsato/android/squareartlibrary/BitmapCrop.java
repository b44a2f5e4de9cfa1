package com.norsato.android.squareartlibrary;

import android.graphics.Bitmap;

import com.norsato.android.framelibrary.FrameActivity;

/** Crops by drawing, for systems whose createBitmap can't cut a region out. */
public class BitmapCrop {
    public static Bitmap crop(Bitmap bitmap, int left, int top, int width, int height, boolean filter) {
        return FrameActivity.cropBitmap(bitmap, left, top, width, height, filter);
    }
}
