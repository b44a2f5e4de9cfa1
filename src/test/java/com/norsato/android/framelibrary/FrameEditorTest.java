/*
 * Tests FrameActivity's main editing screen on a 200x100 picture (red left half, blue right half)
 * opened with MAX_SIZE 600. The tests cover frame selection, touch gestures on FrameEditorView,
 * the rotate, flip and centre buttons, the sliders, footer tabs, back handling, pictures picked
 * through the chooser, and saving. render draws the editor into a bitmap the size of the screen,
 * and maskPixel samples it at fractions of editor.spriteRect, the on-screen rectangle of the
 * frame's window, so the checks follow the layout rather than fixed coordinates. touch builds
 * multi-pointer events that are handed straight to onTouchEvent. The checks mostly read activity
 * fields such as mainMatrix, selectedFrame, frameBitmap and effectBitmap.
 */
package com.norsato.android.framelibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import beauty.plus.rainbow.live.camera.R;

import com.norsato.android.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrameEditorTest {
    FrameActivity activity;
    /**
     * A shortcut to activity.editorView, taken once per test in start.
     */
    FrameActivity.FrameEditorView editor;

    @Before
    public void start() throws Exception {
        activity = TestSupport.startFrame(TestSupport.writePicture(200, 100));
        editor = activity.editorView;
    }

    /** The editor drawn to a bitmap of the screen's size. */
    static Bitmap render(FrameActivity activity) {
        // Uses the activity's screen size, so coordinates taken from spriteRect or mainMatrix
        // index this bitmap directly.
        Bitmap bitmap = Bitmap.createBitmap(activity.screenWidth, activity.screenHeight, Bitmap.Config.ARGB_8888);
        activity.editorView.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The pixel at fractions fx, fy of the mask's on-screen rectangle. */
    static int maskPixel(FrameActivity activity, Bitmap bitmap, float fx, float fy) {
        RectF r = activity.editorView.spriteRect;
        // For example, fx 0.1 and fy 0.5 sample a tenth of the way in from the window's left edge,
        // halfway down.
        return bitmap.getPixel((int) (r.left + r.width() * fx), (int) (r.top + r.height() * fy));
    }

    static MotionEvent touch(int action, float... xy) {
        // xy holds x,y pairs, one per pointer; an odd trailing value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow array order, so index 1 is always the second finger.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Passes pointer count n; zero meta state, button state, device id, edge flags, source and
        // flags; and x and y precision of 1.
        return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The frame list's item view at position. */
    View item(int position) {
        // The item views sit inside the recycler's first child, so position indexes that child's
        // children.
        return ((ViewGroup) activity.mRecyclerView.getChildAt(0)).getChildAt(position);
    }

    void click(int id) {
        // No looper drain happens here; a test that needs posted work finished calls
        // TestSupport.idle itself.
        activity.findViewById(id).performClick();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void opensThePictureInsideTheFirstFrame() {
        Bitmap screen = render(activity);
        assertEquals(Color.RED, maskPixel(activity, screen, 0.1f, 0.5f));
        // Sampling at 0.1 and 0.9 of the window's width puts each sample well inside one colour
        // half.
        assertEquals(Color.BLUE, maskPixel(activity, screen, 0.9f, 0.5f));
        // the picture's middle, where red meets blue, stands at the window's middle
        assertEquals(Color.RED, maskPixel(activity, screen, 0.48f, 0.5f));
        assertEquals(Color.BLUE, maskPixel(activity, screen, 0.52f, 0.5f));
        RectF r = editor.spriteRect;
        // the frame art surrounds the window
        assertEquals(0xFFE91E63, screen.getPixel((int) r.left - 3, (int) r.centerY()));
    }

    @Test
    public void aPathThatIsNotAPictureShowsTheErrorAndFinishes() {
        // An unreadable path makes the activity show the loading-error toast and finish during
        // setup.
        FrameActivity failed = TestSupport.startFrame("/nonexistent.png");
        assertTrue(failed.isFinishing());
        assertEquals(failed.getString(R.string.bp_save_image_lib_loading_error_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFrameClickHighlightsItAloneAndRedrawsThePhotoInIt() {
        // Selecting frame 2 redraws the photo inside that frame's window, with a different art
        // colour beside it.
        item(2).performClick();
        assertEquals(2, activity.selectedFrame);
        Bitmap screen = render(activity);
        assertEquals(Color.RED, maskPixel(activity, screen, 0.1f, 0.5f));
        RectF r = editor.spriteRect;
        assertEquals(0xFF3F51B5, screen.getPixel((int) r.left - 3, (int) r.centerY()));
        // Position 0 is the unframed choice, as the comment further down shows.
        item(0).performClick();
        TestSupport.idle();
        assertEquals(0, activity.selectedFrame);
        assertTrue(item(0).isSelected());
        // Only the clicked item keeps the selected state.
        assertFalse(item(2).isSelected());
        // unframed, the photo is fitted below the header
        float[] corner = {0, 0};
        // Mapping the photo's origin through mainMatrix gives its top-left corner on screen.
        activity.mainMatrix.mapPoints(corner);
        assertTrue(corner[1] >= activity.headerHeight);
        // Two pixels inside that corner is still on the red half.
        assertEquals(Color.RED, render(activity).getPixel((int) corner[0] + 2, (int) corner[1] + 2));
    }

    @Test
    public void aDragInsideTheMaskMovesThePhotoAndTwoFingersScaleAndTurnIt() {
        // A copy, so the reference points stay fixed even if the editor changes spriteRect during
        // the gestures.
        RectF r = new RectF(editor.spriteRect);
        float[] before = new float[9], after = new float[9];
        activity.mainMatrix.getValues(before);
        editor.onTouchEvent(touch(MotionEvent.ACTION_DOWN, r.centerX(), r.centerY()));
        editor.onTouchEvent(touch(MotionEvent.ACTION_MOVE, r.centerX() + 20, r.centerY() + 10));
        editor.onTouchEvent(touch(MotionEvent.ACTION_UP, r.centerX() + 20, r.centerY() + 10));
        activity.mainMatrix.getValues(after);
        // A single-finger drag adds exactly its delta, 20 by 10, to the translation.
        assertEquals(before[Matrix.MTRANS_X] + 20, after[Matrix.MTRANS_X], 0.01);
        assertEquals(before[Matrix.MTRANS_Y] + 10, after[Matrix.MTRANS_Y], 0.01);

        // a pinch from 200 to 400 pixels scales about the mask centre
        float cx = r.centerX(), cy = r.centerY();
        Matrix inverse = new Matrix();
        activity.mainMatrix.invert(inverse);
        float[] underCentre = {cx, cy};
        // The photo point under the mask centre is recorded so the pinch can be checked to keep it
        // in place.
        inverse.mapPoints(underCentre);
        // mapRadius(1) gives the current scale factor, even when the matrix also rotates.
        float scale = activity.mainMatrix.mapRadius(1);
        editor.onTouchEvent(touch(MotionEvent.ACTION_DOWN, cx - 100, cy));
        // The pointer index is packed into the action bits, so this is the second finger going
        // down.
        editor.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx - 100, cy, cx + 100, cy));
        for (int step = 1; step <= 50; step++) {
            // The second finger moves 4 pixels per step; after 50 steps the span has grown from
            // 200 to 400 pixels.
            editor.onTouchEvent(touch(MotionEvent.ACTION_MOVE, cx - 100, cy, cx + 100 + 4 * step, cy));
        }
        // the detector starts past its slop, so the photo grows by a little less than the span
        float grown = activity.mainMatrix.mapRadius(1) / scale;
        assertTrue(grown > 1.6 && grown < 2.01);
        float[] centre = underCentre.clone();
        activity.mainMatrix.mapPoints(centre);
        // The point that was under the mask centre stays within 1 pixel of it, so the pinch pivots
        // there.
        assertEquals(cx, centre[0], 1);
        assertEquals(cy, centre[1], 1);

        // turning the fingers 30 degrees clockwise turns the photo with them (getRotation counts
        // clockwise as negative)
        editor.onTouchEvent(touch(MotionEvent.ACTION_UP, cx - 100, cy));
        editor.onTouchEvent(touch(MotionEvent.ACTION_DOWN, cx - 100, cy));
        editor.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx - 100, cy, cx + 100, cy));
        for (int step = 1; step <= 6; step++) {
            float dx = 100 * (float) Math.cos(Math.toRadians(5 * step)), dy = 100 * (float) Math.sin(Math.toRadians(5 * step));
            editor.onTouchEvent(touch(MotionEvent.ACTION_MOVE, cx - dx, cy - dy, cx + dx, cy + dy));
        }
        assertEquals(-30, editor.getRotation(activity.mainMatrix), 1);
        assertFalse(editor.showGuides);
    }

    @Test
    public void panelOneButtonsRotateFlipAndCentreThePhoto() {
        // Centring first gives a known starting matrix for the comparison at the end.
        click(R.id.nocrop_center);
        Matrix start = new Matrix(activity.mainMatrix);
        // Copies the coordinates so that later calls cannot change the recorded values.
        PointF centre = new PointF(editor.getCenterPoint().x, editor.getCenterPoint().y);
        click(R.id.button_straighten_rotate_right);
        // Under getRotation's sign convention, rotate-right reads -90, and the turn leaves the
        // centre point where it was.
        assertEquals(-90, editor.getRotation(activity.mainMatrix), 0);
        assertEquals(centre.x, editor.getCenterPoint().x, 0.01);
        click(R.id.button_straighten_rotate_left);
        // Two left turns from -90 give 90.
        click(R.id.button_straighten_rotate_left);
        assertEquals(90, editor.getRotation(activity.mainMatrix), 0);
        click(R.id.nocrop_center);
        // Centring resets rotation as well as position, restoring the exact starting matrix.
        assertEquals(start, activity.mainMatrix);
        click(R.id.button_straighten_flip_horizontal);
        float[] v = new float[9];
        activity.mainMatrix.getValues(v);
        // A horizontal flip negates only the x scale.
        assertTrue(v[Matrix.MSCALE_X] < 0 && v[Matrix.MSCALE_Y] > 0);
        click(R.id.button_straighten_flip_vertical);
        activity.mainMatrix.getValues(v);
        // A vertical flip then also negates the y scale.
        assertTrue(v[Matrix.MSCALE_X] < 0 && v[Matrix.MSCALE_Y] < 0);
    }

    void lift(int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        bar.setProgress(progress);
        // The listener applies values on finger lift, so that callback is called after setting the
        // progress.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void slidersSetTheAlphasAndTheBlurWhenTheFingerLifts() {
        lift(R.id.skb_pip_foreground, 100);
        lift(R.id.skb_pip_background, 40);
        // Each alpha equals the slider's progress.
        assertEquals(100, editor.bitmapPaint.getAlpha());
        assertEquals(40, editor.backgroundPaint.getAlpha());
        lift(R.id.pip_blur_seek_bar, 60);
        // The two readings fit a blur radius of progress / 4: 60 gives 15 and 100 gives 25.
        assertEquals("15", activity.blurText.getText().toString());
        assertEquals(15, editor.blurRadius);
        // the blurred copy is drawn: red and blue mix at the photo's middle
        int middle = activity.effectBitmap.getPixel(100, 50);
        // At x = 100, on the colour boundary, the blur mixes both channels into a nonzero value.
        assertTrue(Color.red(middle) > 0 && Color.blue(middle) > 0);
        lift(R.id.pip_blur_seek_bar, 100);
        assertEquals("25", activity.blurText.getText().toString());
    }

    @Test
    public void footerTabsShowTheirPanelsWithThePressedTabRed() {
        // The tabs are listed in flipper order, so tab i should show child i.
        int[] tabs = {R.id.button_pip, R.id.button_pip_layout, R.id.button_pip_blender, R.id.button_pip_blur};
        // Going from last to first means every press switches away from the panel the previous
        // press showed.
        for (int i = tabs.length - 1; i >= 0; i--) {
            click(tabs[i]);
            assertEquals(i, activity.viewFlipper.getDisplayedChild());
            for (int j = 0; j < tabs.length; j++) {
                Button tab = activity.findViewById(tabs[j]);
                // The pressed tab has white text and every other tab has black_30.
                int text = activity.getColor(i == j ? R.color.white : R.color.black_30);
                assertEquals(text, tab.getCurrentTextColor());
                // Only the pressed tab's background is a ColorDrawable.
                assertEquals(i == j, tab.getBackground() instanceof ColorDrawable);
            }
        }
    }

    @Test
    public void backGoesToPanelFourThenAsksAndDontSaveFinishes() {
        activity.onBackPressed();
        // From panel 0, the first back press moves to panel 4 and shows no dialog.
        assertEquals(4, activity.viewFlipper.getDisplayedChild());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        activity.onBackPressed();
        // A second back press asks before leaving; the neutral button is the choice that leaves
        // without saving.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestSupport.idle();
        assertTrue(activity.isFinishing());
    }

    /** Picks the picture through the chooser's item, as the pick screen would answer. */
    void pick(int item, String path) {
        click(R.id.button_pip_replace);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Chooser item 0 replaces the foreground photo and item 1 sets the background, as the two
        // tests below use them.
        shadowOf(chooser).clickOnItem(item);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Answers the pick request as a picker would, with the file's URI as the result data.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
        TestSupport.idle();
    }

    @Test
    public void aPickedForegroundReplacesThePhotoAndABackgroundShowsAroundTheFrame() throws Exception {
        String green = TestSupport.writePicture(120, 120);
        Bitmap picture = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        // Overwrites the generated picture with plain green, so any green pixel must come from the
        // new photo.
        picture.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(green));
        pick(0, green);
        assertEquals(Color.GREEN, maskPixel(activity, render(activity), 0.1f, 0.5f));
        // The background bitmap survives replacing the photo.
        assertFalse(activity.frameBitmap.isRecycled());
        // a turn pivots on the new photo's own centre
        float[] before = {60, 60}, after = {60, 60};
        activity.mainMatrix.mapPoints(before);
        click(R.id.button_straighten_rotate_left);
        activity.mainMatrix.mapPoints(after);
        assertArrayEquals(before, after, 0.01f);

        item(2).performClick();
        pick(1, TestSupport.writePicture(200, 100));
        RectF frame = new RectF(0, 0, activity.frameSourceBitmap.getWidth(), activity.frameSourceBitmap.getHeight());
        // Maps the frame art's own bounds to screen coordinates through frameMatrix.
        activity.frameMatrix.mapRect(frame);
        // right of the frame the blurred background shows, its right half blue
        int beside = render(activity).getPixel((int) frame.right + 5, (int) frame.centerY());
        // A strong blue with no green shows the blurred background picture beside the frame, not
        // the green photo.
        assertTrue(Color.blue(beside) > 200 && Color.green(beside) == 0);
        // The foreground photo stays green in the middle of the window after the background is
        // set.
        assertEquals(Color.GREEN, maskPixel(activity, render(activity), 0.5f, 0.5f));
    }

    @Test
    public void aBackgroundPickedFirstLeavesThePhoto() throws Exception {
        pick(1, TestSupport.writePicture(200, 100));
        // Setting a background before any foreground leaves the original red-and-blue photo in the
        // window.
        assertEquals(Color.RED, maskPixel(activity, render(activity), 0.1f, 0.5f));
    }

    @Test
    public void saveAndExitWritesTheFramedPhotoOnceThePermissionIsGranted() {
        // Without the storage permission, pressing save starts nothing, so the helper returns
        // null.
        assertNull(TestSupport.saveAndExit(activity));
        // A denied permission result also starts nothing.
        activity.onRequestPermissionsResult(SaveHelper.requestStorage, new String[]{SaveHelper.permission}, new int[]{PackageManager.PERMISSION_DENIED});
        TestSupport.idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(activity.getApplication()).grantPermissions(SaveHelper.permission);
        String path = TestSupport.saveAndExit(activity);
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The saved image is square.
        assertEquals(saved.getWidth(), saved.getHeight());
        // frame 1's window starts 30 pixels into its 300-pixel art; its left part shows the red
        int left = saved.getPixel(saved.getWidth() * 54 / 300, saved.getHeight() / 2);
        // The check allows some tolerance, since saving rescales the image.
        assertTrue(Color.red(left) > 200 && Color.blue(left) < 50);
    }

    @Test
    public void theLeaveDialogsSaveWritesAndFinishes() {
        shadowOf(activity.getApplication()).grantPermissions(SaveHelper.permission);
        // Makes the save run synchronously, so the toast and the file exist once the looper is
        // drained.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        click(R.id.button_cancel_pip_image);
        // The cancel button opens the leave dialog, and its positive button saves before
        // finishing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(activity.isFinishing());
        // The toast message is formatted with the directory name.
        assertEquals(String.format(activity.getString(R.string.save_image_lib_image_saved_message), activity.getString(R.string.directory)),
                ShadowToast.getTextOfLatestToast());
        File folder = new File(Environment.getExternalStorageDirectory() + activity.getString(R.string.directory));
        // The folder is the external storage root plus the directory string, and it holds exactly
        // one file: the saved image.
        assertEquals(1, folder.list().length);
    }
}
