package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

/** Stand-in for the ad library's ad size under its shortened name; g is the smart banner. */
public class d_2 {
    public static final d_2 g = new d_2();

    /** The smart banner's height in pixels: 32, 50 or 90 dp by the screen's height. */
    public int a(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float heightDp = metrics.heightPixels / metrics.density;
        int dp = heightDp <= 400 ? 32 : heightDp <= 720 ? 50 : 90;
        return Math.round(dp * metrics.density);
    }
}
