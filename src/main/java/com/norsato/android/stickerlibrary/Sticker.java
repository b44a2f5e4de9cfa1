package com.norsato.android.stickerlibrary;

/**
 * One sticker of the gallery: its drawable and whether it is picked.
 */
public class Sticker {
    int resId;
    /** 1 while picked in the gallery, else 0. */
    int selected;
    /** Read when OK passes the picks on; nothing sets it for the built-in stickers. */
    boolean flagged;

    public Sticker(int resId) {
        this.resId = resId;
    }
}
