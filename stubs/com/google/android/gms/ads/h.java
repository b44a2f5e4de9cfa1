package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad library's interstitial under its shortened name. Ads are not served here:
 * a load request counts as loaded, and showing it shows nothing.
 */
public class h {
    String adUnitId;
    boolean loaded;

    public h(Context context) {
    }

    /** ad unit id */
    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** load */
    public void a(c_2 request) {
        loaded = true;
    }

    /** isLoaded */
    public boolean a() {
        return loaded;
    }

    /** show */
    public void b() {
        loaded = false;
    }
}
