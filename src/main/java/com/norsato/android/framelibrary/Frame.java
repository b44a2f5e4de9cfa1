package com.norsato.android.framelibrary;

/**
 * One frame: its list thumbnail, its art drawn over the photo, and the mask whose size and place
 * (x, y inside the art) give the window the photo shows through.
 */
public class Frame {
    public int imageResId;
    public int frameRes;
    public int backgroundRes;
    public int x;
    public int y;

    public Frame(int imageResId, int frameRes, int backgroundRes, int x, int y) {
        this.imageResId = imageResId;
        this.frameRes = frameRes;
        this.backgroundRes = backgroundRes;
        this.x = x;
        this.y = y;
    }
}
