/*
 * Base for on-photo items that draw under a Matrix held in their CanvasItemData. onDraw
 * concatenates that matrix before drawItem, and onTouchEvent edits the same matrix with
 * post-operations in screen coordinates. Subclasses supply the data, the item's bounds in its own
 * coordinates and the drawing. Hit-testing maps a touch back through the inverse matrix into those
 * bounds. The last* fields carry the previous pointer position, distance and angle between events,
 * so each move applies only the change since the one before.
 */
package com.norsato.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.norsato.android.canvas.CanvasItemData;
import com.norsato.android.canvas.ItemMatrix;

/**
 * A view that draws one item under its matrix. A drag that starts on the item moves it, two
 * fingers scale and turn it about their midpoint, and lifting the last finger reports the item.
 */
public abstract class DecorateView extends View {
    OnDecorateTouchUpListener touchUpListener;
    float lastX;
    float lastY;
    float lastDistance;
    float lastAngle;

    public interface OnDecorateTouchUpListener {
        void onTouchUp(CanvasItemData data);
    }

    public DecorateView(Context context) {
        super(context);
    }

    public abstract CanvasItemData getData();

    /** The item's own size, in the coordinates its matrix maps to the screen. */
    protected abstract RectF getItemBounds();

    /** Draws the item in its own coordinates. */
    protected abstract void drawItem(Canvas canvas);

    public void setMatrix(ItemMatrix matrix) {
        getData().getMatrix().set(matrix);
        invalidate();
    }

    public void setOnDecorateViewTouchUp(OnDecorateTouchUpListener listener) {
        touchUpListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(getData().getMatrix());
        drawItem(canvas);
        canvas.restore();
    }

    boolean isOnItem(float x, float y) {
        Matrix inverse = new Matrix();
        // A singular matrix, such as one scaled to zero, has no inverse, and then no touch counts
        // as on the item.
        if (!getData().getMatrix().invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        // Example: with a pure scale of 2, a touch at (100, 60) maps to (50, 30) and is tested
        // against the unscaled bounds.
        return getItemBounds().contains(point[0], point[1]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Matrix matrix = getData().getMatrix();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touches beside the item go on to the views below.
                if (!isOnItem(event.getX(), event.getY())) {
                    // Declining the DOWN also means this view gets none of the gesture's later
                    // events.
                    return false;
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Only the second finger landing starts a pinch; a third finger landing, or any
                // finger lifting, resets the drag anchor instead.
                if (event.getPointerCount() == 2 && event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                    lastDistance = distance(event);
                    lastAngle = angle(event);
                } else {
                    // The finger that stays leads the next drag.
                    int stay = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(stay);
                    lastY = event.getY(stay);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float midX = (event.getX(0) + event.getX(1)) / 2;
                    float midY = (event.getY(0) + event.getY(1)) / 2;
                    float newDistance = distance(event);
                    float newAngle = angle(event);
                    // Guards against dividing by zero, for instance when both fingers sat on one
                    // point.
                    if (lastDistance > 0) {
                        // Example: fingers 100 px apart that move to 150 px apart scale the item
                        // by 1.5 about their midpoint, which stays fixed on screen.
                        matrix.postScale(newDistance / lastDistance, newDistance / lastDistance, midX, midY);
                    }
                    // When the line crosses atan2's ±180 boundary the difference jumps by about
                    // 360, which still turns the item by the same net amount.
                    matrix.postRotate(newAngle - lastAngle, midX, midY);
                    lastDistance = newDistance;
                    lastAngle = newAngle;
                } else {
                    // Post-translating moves the item in screen pixels, whatever scale or rotation
                    // it already has.
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (touchUpListener != null) {
                    // Sent when the last finger lifts, so only for gestures whose DOWN landed on
                    // the item.
                    touchUpListener.onTouchUp(getData());
                }
                break;
        }
        return true;
    }

    /**
     * Reads pointers 0 and 1 only, so it needs at least two pointers in the event.
     */
    static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    /**
     * Result is in -180..180 degrees from pointer 0 to pointer 1; screen y grows downward, so a
     * positive change turns clockwise.
     */
    static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
