package com.norsato.android.widget;

import android.view.MotionEvent;

/**
 * Follows the line between the first two fingers. getAngle() is how far that line has turned,
 * in degrees, since the second finger came down.
 */
public class RotationDetector {
    RotationListener listener;
    int firstId = MotionEvent.INVALID_POINTER_ID;
    int secondId = MotionEvent.INVALID_POINTER_ID;
    float startAngle;
    float angle;

    public interface RotationListener {
        void onRotate(RotationDetector detector);
    }

    public RotationDetector(RotationListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                firstId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (secondId == MotionEvent.INVALID_POINTER_ID) {
                    secondId = event.getPointerId(event.getActionIndex());
                    startAngle = lineAngle(event);
                    angle = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (firstId != MotionEvent.INVALID_POINTER_ID && secondId != MotionEvent.INVALID_POINTER_ID) {
                    // Kept within -180..180 so a turn across the axis does not jump by 360.
                    float turn = startAngle - lineAngle(event);
                    angle = turn > 180 ? turn - 360 : turn < -180 ? turn + 360 : turn;
                    listener.onRotate(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The turn ends with either finger; the one left down leads a later turn.
                firstId = event.getPointerId(event.getActionIndex() == 0 ? 1 : 0);
                secondId = MotionEvent.INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                firstId = MotionEvent.INVALID_POINTER_ID;
                secondId = MotionEvent.INVALID_POINTER_ID;
                break;
        }
        return true;
    }

    float lineAngle(MotionEvent event) {
        int first = event.findPointerIndex(firstId);
        int second = event.findPointerIndex(secondId);
        return (float) Math.toDegrees(Math.atan2(event.getY(second) - event.getY(first), event.getX(second) - event.getX(first)));
    }
}
