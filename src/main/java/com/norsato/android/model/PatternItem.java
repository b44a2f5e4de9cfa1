package com.norsato.android.model;

/**
 * One pattern entry: a built-in drawable, or a downloaded image file (resId 0).
 */
public class PatternItem {
    public int resId;
    public String path;

    public PatternItem(int resId) {
        this.resId = resId;
    }

    public PatternItem(String path) {
        this.path = path;
    }
}
