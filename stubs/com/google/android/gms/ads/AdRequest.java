package com.google.android.gms.ads;

/** Stand-in for the ad library's ad request; Builder builds it. */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
