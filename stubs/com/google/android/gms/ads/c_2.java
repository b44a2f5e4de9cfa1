package com.google.android.gms.ads;

/** Stand-in for the ad library's ad request under its shortened name; a_2 builds it. */
public class c_2 {
    public static class a_2 {
        public c_2 a() {
            return new c_2();
        }
    }
}
