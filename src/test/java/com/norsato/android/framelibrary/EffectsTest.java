/*
 * Tests FrameActivity's effect panel. Before each test a 200x100 picture (red left half, blue
 * right half) is opened and the adjust panel is shown. The tests step through filters, apply
 * tilt-shift in radial or linear mode, and press back, then check either what the editor draws or
 * effectBitmap. drawnPixel renders with FrameEditorTest.render and samples inside spriteRect, so
 * it reflects what is on screen rather than only the stored bitmap.
 */
package com.norsato.android.framelibrary;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import beauty.plus.rainbow.live.camera.R;

import com.norsato.android.TestSupport;
import com.norsato.android.tiltshift.TiltView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EffectsTest {
    /**
     * Set again for each test in start, so no state carries over between tests.
     */
    FrameActivity activity;

    @Before
    public void start() throws Exception {
        activity = TestSupport.startFrame(TestSupport.writePicture(200, 100));
        click(R.id.button_pip_adj);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        TestSupport.idle();
    }

    /** The editor's pixel a quarter into the frame's window, on the photo's red half. */
    int drawnPixel() {
        Bitmap screen = FrameEditorTest.render(activity);
        RectF r = activity.editorView.spriteRect;
        // A quarter of the way across the window and halfway down lands on the red half while the
        // photo fills the window centred.
        return screen.getPixel((int) (r.left + r.width() / 4), (int) r.centerY());
    }

    @Test
    public void appliedFilterIsDrawnByTheEditor() {
        // With no filter applied yet, the red half is drawn unchanged.
        assertEquals(Color.RED, drawnPixel());
        // back from the original past the last filters to bw, number 34
        for (int i = 0; i < 15; i++) click(R.id.button_effect_prev);
        TextView title = activity.findViewById(R.id.txt_fragment_effect_title);
        assertEquals("B&W", title.getText());
        // Applying closes the effect fragment and hands the filtered picture to the editor.
        click(R.id.button_effect_apply);
        assertFalse(activity.effectFragment.isVisible());
        int c = drawnPixel();
        // Grey output has equal red and blue channels. The nonzero check rules out plain black.
        assertTrue(Color.red(c) == Color.blue(c) && Color.red(c) > 0);
        // opened again, it starts from the last settings
        click(R.id.button_pip_adj);
        assertEquals("B&W", title.getText());
    }

    @Test
    public void tiltShiftKeepsTheFocusSharp() {
        click(R.id.button_effect_tilt);
        click(R.id.tilt_button_radial);
        // Confirming the tilt settings removes the tilt panel's views, which is why tilt_ok can no
        // longer be found.
        click(R.id.tilt_ok);
        assertNull(activity.findViewById(R.id.tilt_ok));
        click(R.id.button_effect_apply);
        Bitmap result = activity.effectBitmap;
        // the focus circle (radius 25 about the centre) keeps the red-blue edge hard
        assertEquals(Color.RED, result.getPixel(99, 50));
        assertEquals(Color.BLUE, result.getPixel(100, 50));
        // outside it the edge is blurred into purple
        assertNotEquals(Color.RED, result.getPixel(99, 5));
        // Both pixels sit on the colour boundary 45 rows above the centre, outside the focus
        // circle, so each is blurred toward the other colour.
        assertNotEquals(Color.BLUE, result.getPixel(100, 5));
    }

    @Test
    public void dragMovesTheFocusBand() {
        click(R.id.button_effect_tilt);
        click(R.id.tilt_button_linear);
        TiltView view = (TiltView) ((ViewGroup) activity.findViewById(R.id.tilt_view_container)).getChildAt(0);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Dragging down by a quarter of the view's height moves the band by a quarter of the
        // 100-pixel image height, 25 pixels, if the view spans the image height.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10 + view.getHeight() / 4f, 0));
        click(R.id.tilt_ok);
        click(R.id.button_effect_apply);
        // the band (50 high) moved from the middle to three quarters down
        Bitmap result = activity.effectBitmap;
        // Row 75 is now inside the band, so the red pixel next to the edge stays pure.
        assertEquals(Color.RED, result.getPixel(99, 75));
        // Row 20 falls outside the moved band and is blurred.
        assertNotEquals(Color.RED, result.getPixel(99, 20));
    }

    @Test
    public void backClosesTheTiltPanelFirst() {
        click(R.id.button_effect_tilt);
        // The first back press closes only the tilt panel and leaves the effect fragment open.
        activity.onBackPressed();
        TestSupport.idle();
        assertNull(activity.findViewById(R.id.tilt_ok));
        assertTrue(activity.effectFragment.isVisible());
        // A second back press closes the effect fragment itself.
        activity.onBackPressed();
        TestSupport.idle();
        assertFalse(activity.effectFragment.isVisible());
    }
}
