package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad library's interstitial. Ads are not served here: a load request counts
 * as loaded, and showing it shows nothing.
 */
public class InterstitialAd {
    String adUnitId;
    boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
