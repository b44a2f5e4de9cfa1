package com.norsato.android.canvas;

import android.graphics.Matrix;

/**
 * What a sticker or text item shares: its current on-screen matrix, and the same matrix relative
 * to the photo, kept so that the item follows later moves of the photo.
 */
public class CanvasItemData {
    ItemMatrix matrix = new ItemMatrix();
    ItemMatrix savedMatrix;

    public ItemMatrix getMatrix() {
        return matrix;
    }

    public ItemMatrix getSavedMatrix() {
        return savedMatrix;
    }

    /**
     * Stores the current matrix with the photo's transform undone, so that the saved matrix
     * followed by that transform gives the current matrix again.
     */
    public void setMatrix(Matrix imageTransform) {
        Matrix inverse = new Matrix();
        if (!imageTransform.invert(inverse)) {
            return;
        }
        savedMatrix = new ItemMatrix(matrix);
        savedMatrix.postConcat(inverse);
    }
}
