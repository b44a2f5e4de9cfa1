package com.norsato.android.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ViewUtils {

    /** Lets the memory of the bitmaps just recycled be taken back before the next decode. */
    public static void refresh(Context context) {
        System.gc();
    }

    /**
     * The save size for this device: the given size, or three quarters of it where the heap is
     * under 64 MB.
     */
    public static int scaledSize(Context context, int size) {
        return Runtime.getRuntime().maxMemory() < 64L * 1024 * 1024 ? size * 3 / 4 : size;
    }

    /**
     * The decode size for a newly picked image: the screen's longer side divided by divisor, at
     * most max.
     */
    public static int limitedSize(Context context, int divisor, float max) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int longer = Math.max(metrics.widthPixels, metrics.heightPixels) / divisor;
        return (int) Math.min(longer, max);
    }
}
