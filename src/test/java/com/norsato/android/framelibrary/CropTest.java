/*
 * Drives FrameActivity's crop panel through button clicks and dispatched touches, then checks the
 * sizes and pixels of sourceBitmap and effectBitmap. open starts an activity on a 200x100 picture
 * (red left half, blue right half) unless it is given one, presses the crop button and asserts
 * that the crop fragment is showing. click drains the looper after each press so fragment
 * transactions have finished before the assertions. The tests cover the square shape, cropping a
 * blurred photo, dragging the crop box against its limits, and leaving by cancel and by back.
 */
package com.norsato.android.framelibrary;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.norsato.android.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import beauty.plus.rainbow.live.camera.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CropTest {

    /** Opens crop over a 200x100 photo, red left half and blue right half. */
    static FrameActivity open(FrameActivity activity) throws Exception {
        // Passing null starts a fresh activity; passing an existing one reopens crop on its
        // current photo.
        if (activity == null) activity = TestSupport.startFrame(TestSupport.writePicture(200, 100));
        activity.findViewById(R.id.button_pip_crop).performClick();
        TestSupport.idle();
        assertTrue(activity.cropFragment.isVisible());
        return activity;
    }

    static void click(FrameActivity activity, int id) {
        activity.findViewById(id).performClick();
        TestSupport.idle();
    }

    @Test
    public void squareShapeCropsCentreAndReopens() throws Exception {
        FrameActivity activity = open(null);
        // In these tests button2 selects the square shape. Its largest centred square on a 200x100
        // photo spans x 50–149.
        click(activity, R.id.button2);
        click(activity, R.id.button_ok);
        // The centred 100x100 square straddles the colour boundary.
        assertEquals(100, activity.sourceBitmap.getWidth());
        assertEquals(100, activity.sourceBitmap.getHeight());
        // Crop column 49 is original column 99, the last red one; crop column 50 is original
        // column 100, the first blue one.
        assertEquals(0xFFFF0000, activity.sourceBitmap.getPixel(49, 50));
        assertEquals(0xFF0000FF, activity.sourceBitmap.getPixel(50, 50));
        assertFalse(activity.cropFragment.isVisible());
        // the photo was also the background, which stays
        assertFalse(activity.frameBitmap.isRecycled());
        // Reopening checks that the crop panel still comes up after a crop has been applied.
        open(activity);
    }

    @Test
    public void aBlurredPhotoIsCroppedWithIt() throws Exception {
        FrameActivity activity = TestSupport.startFrame(TestSupport.writePicture(200, 100));
        SeekBar blur = activity.findViewById(R.id.pip_blur_seek_bar);
        blur.setProgress(20);
        // setProgress alone does not trigger the blur; the listener acts when the finger lifts, so
        // that callback is called directly.
        shadowOf(blur).getOnSeekBarChangeListener().onStopTrackingTouch(blur);
        open(activity);
        click(activity, R.id.button2);
        click(activity, R.id.button_ok);
        // The blurred copy is cut to the same 100x100 square as the photo.
        assertEquals(100, activity.effectBitmap.getWidth());
        assertEquals(100, activity.effectBitmap.getHeight());
    }

    @Test
    public void dragStaysInsideImageAndShape() throws Exception {
        FrameActivity activity = open(null);
        click(activity, R.id.button2);
        View view = ((ViewGroup) activity.findViewById(R.id.crop_view_container)).getChildAt(0);
        // s converts image pixels to view pixels, assuming the view spans the 200-pixel width of
        // the image.
        float s = view.getWidth() / 200f;
        // A zero width would mean the view was never laid out, and every drag coordinate below
        // would collapse to 0.
        assertTrue(s > 0);
        // The box (50,0)-(150,100) is pushed far right: it stops at the edge, (100,0)-(200,100).
        drag(view, 100 * s, 50 * s, 400 * s, 50 * s);
        // Its bottom-left corner, dragged to (150,50), gives a square anchored at the top-right.
        drag(view, 100 * s, 100 * s, 150 * s, 50 * s);
        // After the second drag the box runs from (150,0) to (200,50): the top-right corner stays
        // fixed and the dragged corner sets a 50-pixel side.
        click(activity, R.id.button_apply_action);
        assertEquals(50, activity.sourceBitmap.getWidth());
        assertEquals(50, activity.sourceBitmap.getHeight());
        // Crop pixel (0,49) is original pixel (150,49), which is on the blue half.
        assertEquals(0xFF0000FF, activity.sourceBitmap.getPixel(0, 49));
    }

    static void drag(View view, float x0, float y0, float x1, float y1) {
        // All three events share one timestamp; a single MOVE jumps straight to the end point.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void cancelAndBackLeavePhoto() throws Exception {
        FrameActivity activity = open(null);
        // The reference is kept so that identity can be checked after cancel and back.
        Object photo = activity.sourceBitmap;
        // Picks another shape first, so that cancel is shown to discard a pending choice.
        click(activity, R.id.button3);
        click(activity, R.id.button_cancel_action);
        assertFalse(activity.cropFragment.isVisible());
        open(activity).onBackPressed();
        TestSupport.idle();
        assertFalse(activity.cropFragment.isVisible());
        // The same bitmap object remains at full width, so neither path produced a new photo.
        assertSame(photo, activity.sourceBitmap);
        assertEquals(200, activity.sourceBitmap.getWidth());
    }
}
