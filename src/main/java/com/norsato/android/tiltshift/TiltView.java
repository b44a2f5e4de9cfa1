package com.norsato.android.tiltshift;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the tilt-shift on screen, the picture fitted into the given size. One finger moves the
 * focus, two fingers pinch its size. It works on a copy of the model, so a cancel leaves the
 * caller's model untouched.
 */
public class TiltView extends View {
    public Controller controller;
    Bitmap source;
    Bitmap preview;
    float scale;
    // the scale drawn at, smaller than scale when the parent offers less room
    float fit;
    float lastX, lastY, lastDistance;

    /** Holds the model being edited; TiltFragment's buttons switch its mode. */
    public class Controller {
        public TiltModel model;

        public void setMode(TiltModel.Mode mode) {
            model.mode = mode;
            invalidate();
        }
    }

    public TiltView(Context context, Bitmap source, Bitmap preview, int width, int height, TiltModel model) {
        super(context);
        this.source = source;
        this.preview = preview;
        scale = Math.min((float) width / source.getWidth(), (float) height / source.getHeight());
        controller = new Controller();
        controller.model = model == null ? new TiltModel() : new TiltModel(model);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = source.getWidth(), h = source.getHeight();
        fit = Math.min(scale, Math.min((float) MeasureSpec.getSize(widthSpec) / w, (float) MeasureSpec.getSize(heightSpec) / h));
        setMeasuredDimension(Math.round(w * fit), Math.round(h * fit));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.scale(fit, fit);
        controller.model.draw(canvas, source, preview);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        TiltModel model = controller.model;
        int action = event.getActionMasked();
        if (event.getPointerCount() > 1) {
            float distance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
            if (action == MotionEvent.ACTION_MOVE) model.size *= distance / lastDistance;
            lastDistance = distance;
        } else if (action == MotionEvent.ACTION_MOVE) {
            model.x += (event.getX() - lastX) / getWidth();
            model.y += (event.getY() - lastY) / getHeight();
        }
        // when the first of two fingers lifts, the other one drags on
        int keep = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        lastX = event.getX(keep);
        lastY = event.getY(keep);
        invalidate();
        return true;
    }
}
