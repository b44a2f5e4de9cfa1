package com.norsato.android.canvas;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads the fonts shipped in the app's assets.
 */
public class TypefaceLoader {

    /** The typeface of the font at this asset path, or null when it can't be loaded. */
    public static Typeface loadTypeface(Context context, String path) {
        try {
            return Typeface.createFromAsset(context.getAssets(), path);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
