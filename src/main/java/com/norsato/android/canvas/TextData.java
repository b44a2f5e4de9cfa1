package com.norsato.android.canvas;

import android.graphics.Color;
import android.graphics.Typeface;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * One text item: the text, its font, colours and alignment, and its matrices. Serializable so
 * the items survive recreation in the saved state.
 */
public class TextData extends CanvasItemData implements Serializable {
    String message = "";
    /** Asset path of the font; null for the default font. */
    String fontPath;
    /** Loaded from fontPath; not serialized, so restore loads it again. */
    transient Typeface typeface;
    int textColor = Color.WHITE;
    int backgroundColor = Color.TRANSPARENT;
    /** 0 left, 1 centre, 2 right. */
    int align;

    public boolean isEmpty() {
        return message.trim().isEmpty();
    }

    // Matrices are not Serializable: their values travel as float arrays.
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(values(matrix));
        out.writeObject(savedMatrix == null ? null : values(savedMatrix));
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // CanvasItemData is not Serializable, so its constructor has made a fresh matrix.
        matrix.setValues((float[]) in.readObject());
        float[] saved = (float[]) in.readObject();
        if (saved != null) {
            savedMatrix = new ItemMatrix();
            savedMatrix.setValues(saved);
        }
    }

    static float[] values(ItemMatrix m) {
        float[] v = new float[9];
        m.getValues(v);
        return v;
    }
}
