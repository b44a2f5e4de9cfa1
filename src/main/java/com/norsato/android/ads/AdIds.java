package com.norsato.android.ads;

import android.content.Context;

/** The ad unit ids handed to the ad views. */
public class AdIds {
    public static String banner(Context context) {
        return context.getPackageName() + "/frame_banner";
    }

    public static String interstitial(Context context) {
        return context.getPackageName() + "/frame_interstitial";
    }
}
