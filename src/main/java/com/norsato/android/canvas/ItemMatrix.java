package com.norsato.android.canvas;

import android.graphics.Matrix;

/**
 * The on-screen matrix of one sticker or text item.
 */
public class ItemMatrix extends Matrix {
    public ItemMatrix() {
        super();
    }

    public ItemMatrix(Matrix src) {
        super(src);
    }
}
