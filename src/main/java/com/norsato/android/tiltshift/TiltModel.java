package com.norsato.android.tiltshift;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;

/** Where the tilt-shift focus lies, in fractions of the picture so it fits any size. */
public class TiltModel {

    public enum Mode {
        NONE, RADIAL, LINEAR;

        /** The place of the mode's button in TiltFragment. */
        public int getIndex() {
            return ordinal();
        }
    }

    public Mode mode = Mode.NONE;
    // focus centre, as fractions of width and height
    public float x = 0.5f, y = 0.5f;
    // circle radius or half the band's height, as a fraction of the shorter side
    public float size = 0.25f;

    public TiltModel() {
    }

    public TiltModel(TiltModel model) {
        mode = model.mode;
        x = model.x;
        y = model.y;
        size = model.size;
    }

    /**
     * Draws the sharp picture inside the focus and the blurred one outside, in the pictures' own
     * pixels (both the same size). NONE has no focus shape, so all of it stays sharp.
     */
    public void draw(Canvas canvas, Bitmap sharp, Bitmap blurred) {
        int w = sharp.getWidth(), h = sharp.getHeight();
        float r = size * Math.min(w, h);
        canvas.save();
        if (mode != Mode.NONE) {
            canvas.drawBitmap(blurred, 0, 0, null);
            Path focus = new Path();
            if (mode == Mode.RADIAL) focus.addCircle(x * w, y * h, r, Path.Direction.CW);
            else focus.addRect(0, y * h - r, w, y * h + r, Path.Direction.CW);
            canvas.clipPath(focus);
        }
        canvas.drawBitmap(sharp, 0, 0, null);
        canvas.restore();
    }
}
