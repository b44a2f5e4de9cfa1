package com.norsato.android.stickerlibrary;

import com.norsato.android.canvas.CanvasItemData;

/**
 * A sticker on the photo: its matrix, and where its bitmap's top-left sits before the matrix.
 */
public class StickerData extends CanvasItemData {
    public float x;
    public float y;
}
