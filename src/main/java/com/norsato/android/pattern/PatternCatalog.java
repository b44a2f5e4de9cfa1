/*
 * Static lookup table of built-in sticker drawables, read by index with no logic of its own.
 */
package com.norsato.android.pattern;

import beauty.plus.rainbow.live.camera.R;

/**
 * The stickers behind the eleven fixed nav entries, one row a group in the nav list's order.
 */
public class PatternCatalog {
    /**
     * Eleven rows of two resource ids each, so patterns[i][j] is sticker j of group i; an index
     * outside 0..10 or 0..1 throws ArrayIndexOutOfBoundsException.
     */
    public static final int[][] patterns = {
            {R.drawable.sticker_01_1, R.drawable.sticker_01_2},
            {R.drawable.sticker_02_1, R.drawable.sticker_02_2},
            {R.drawable.sticker_03_1, R.drawable.sticker_03_2},
            {R.drawable.sticker_04_1, R.drawable.sticker_04_2},
            {R.drawable.sticker_05_1, R.drawable.sticker_05_2},
            {R.drawable.sticker_06_1, R.drawable.sticker_06_2},
            {R.drawable.sticker_07_1, R.drawable.sticker_07_2},
            {R.drawable.sticker_08_1, R.drawable.sticker_08_2},
            {R.drawable.sticker_09_1, R.drawable.sticker_09_2},
            {R.drawable.sticker_10_1, R.drawable.sticker_10_2},
            {R.drawable.sticker_11_1, R.drawable.sticker_11_2},
    };
}
