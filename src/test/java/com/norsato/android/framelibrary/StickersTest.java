/*
 * Tests FrameActivity's sticker gallery fragment. open presses the sticker button, advances the
 * paused main looper's clock by a second so the drawer has time to open, and looks the fragment up
 * by its tag. pick selects a group in the navigation list, lets 500 ms pass, and clicks a grid
 * cell. The tests check the header's selection counter, the 12-sticker limit and its dialog, the
 * StickerViews added to textAndStickerViewContainer on OK, and how a sticker's matrix follows the
 * photo's transform and lands in the saved image. They also cover reconnecting after recreation, a
 * non-default starting group, and tearing down right after opening.
 */
package com.norsato.android.framelibrary;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsato.android.TestSupport;
import com.norsato.android.stickerlibrary.StickerGalleryFragment;
import com.norsato.android.stickerlibrary.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import beauty.plus.rainbow.live.camera.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StickersTest {
    /**
     * Shared across open calls in one test; a test may set it first, and open starts a new
     * activity only when it is null.
     */
    FrameActivity activity;
    StickerGalleryFragment gallery;

    /** Opens the gallery and waits for its drawer to slide open. */
    void open() throws Exception {
        if (activity == null) {
            // A 300x200 picture, red on its left half and blue on its right.
            activity = TestSupport.startFrame(TestSupport.writePicture(300, 200));
        }
        activity.findViewById(R.id.button_pip_sticker).performClick();
        // Drawer animations need the clock to move, so plain idling would not be enough.
        advance(1000);
        gallery = (StickerGalleryFragment) activity.getFragmentManager().findFragmentByTag("STICKER_GALLERY");
    }

    static void advance(int ms) {
        // idleFor moves the looper's clock forward by ms and runs every task that becomes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    android.support.v4.widget.DrawerLayout drawer() {
        return gallery.getView().findViewById(R.id.layout_gallery_fragment_drawer);
    }

    /** Shows the group at this nav position, then picks the grid cell. */
    void pick(int navPos, int cell) {
        ListView nav = gallery.getView().findViewById(R.id.sticker_nav_drawer);
        // Position 0 is the header row, so group numbers start at 1. The item view passed is null.
        nav.performItemClick(null, navPos, 0);
        // Gives the grid time to switch to the chosen group and the drawer time to close.
        advance(500);
        GridView grid = gallery.getView().findViewById(R.id.gridView);
        // The cell index serves as both position and id.
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
    }

    String header() {
        return ((TextView) gallery.getView().findViewById(R.id.textView_header)).getText().toString();
    }

    @Test
    public void twoPicksInTwoGroupsBecomeTwoStickers() throws Exception {
        open();
        assertTrue(drawer().isDrawerOpen(Gravity.LEFT));
        ListView nav = gallery.getView().findViewById(R.id.sticker_nav_drawer);
        // header row plus eleven groups; "new" badges on groups 4, 5 and 10
        assertEquals(12, nav.getAdapter().getCount());
        // Of the two rows checked here, group 4 shows the new badge and group 3 does not.
        assertEquals(View.VISIBLE, nav.getAdapter().getView(4, null, nav).findViewById(R.id.nav_list_new_badge).getVisibility());
        assertEquals(View.INVISIBLE, nav.getAdapter().getView(3, null, nav).findViewById(R.id.nav_list_new_badge).getVisibility());
        pick(1, 0);
        // Picking a group closes the drawer.
        assertFalse(drawer().isDrawerOpen(Gravity.LEFT));
        pick(3, 1);
        assertEquals("2/12 selected", header());
        gallery.getView().findViewById(R.id.sticker_gallery_ok).performClick();
        TestSupport.idle();
        assertTrue(gallery.isHidden());
        // Stickers are added in pick order: group 1 cell 0 is sticker_01_1 and group 3 cell 1 is
        // sticker_03_2, so the names follow the group number and the 1-based cell.
        assertEquals(2, activity.textAndStickerViewContainer.getChildCount());
        assertTrue(((StickerView) activity.textAndStickerViewContainer.getChildAt(0)).stickerBitmap
                .sameAs(BitmapFactory.decodeResource(activity.getResources(), R.drawable.sticker_01_1)));
        assertTrue(((StickerView) activity.textAndStickerViewContainer.getChildAt(1)).stickerBitmap
                .sameAs(BitmapFactory.decodeResource(activity.getResources(), R.drawable.sticker_03_2)));
        // Reopened, the gallery counts the stickers on the photo; back closes it.
        open();
        assertEquals("2/12 selected", header());
        activity.onBackPressed();
        TestSupport.idle();
        assertTrue(gallery.isHidden());
    }

    @Test
    public void limitDialogAtTwelve() throws Exception {
        open();
        for (int i = 0; i < 12; i++) {
            // i from 0 to 11 picks cells 0 and 1 in each of groups 1 to 6, which makes 12 distinct
            // stickers.
            pick(1 + i / 2, i % 2);
        }
        assertEquals("12/12 selected", header());
        // A 13th pick, in group 7, is refused with the limit dialog, and the counter stays at 12.
        pick(7, 0);
        assertEquals("You can choose up to 12 stickers", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("12/12 selected", header());
        // A picked sticker can still be dropped at the limit.
        pick(6, 1);
        assertEquals("11/12 selected", header());
        // The menu opens the drawer; pressed again with the drawer open it clears the picks.
        View menu = gallery.getView().findViewById(R.id.imb_fragment_sticker_menu);
        menu.performClick();
        // Gives the drawer time to open before the second press.
        advance(500);
        menu.performClick();
        assertEquals("0/12 selected", header());
        // Lets the grid redraw its cells after the selection was cleared.
        TestSupport.idle();
        GridView grid = gallery.getView().findViewById(R.id.gridView);
        // The first cell's selected mark is hidden once the picks are cleared.
        assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.image_view_item_selected).getVisibility());
    }

    @Test
    public void stickerFollowsThePhoto() throws Exception {
        open();
        pick(1, 0);
        gallery.getView().findViewById(R.id.sticker_gallery_ok).performClick();
        TestSupport.idle();
        StickerView sticker = (StickerView) activity.textAndStickerViewContainer.getChildAt(0);
        float x = sticker.getWidth() / 2f, y = sticker.getHeight() / 2f;
        touch(sticker, MotionEvent.ACTION_DOWN, x, y);
        touch(sticker, MotionEvent.ACTION_MOVE, x + 30, y + 10);
        touch(sticker, MotionEvent.ACTION_UP, x + 30, y + 10);
        float[] p = {0, 0};
        sticker.getStickerData().getMatrix().mapPoints(p);
        // The drag changes only the translation, so the sticker's origin maps to exactly (30,10).
        assertArrayEquals(new float[]{30, 10}, p, 0.01f);

        // Rotating the photo carries the sticker: its place relative to the photo stays.
        Matrix expected = new Matrix();
        activity.getTransformMatrix().invert(expected);
        // expected = inverse(photo transform) × sticker matrix, which is the sticker's placement
        // relative to the photo.
        expected.preConcat(sticker.getStickerData().getMatrix());
        activity.findViewById(R.id.button_straighten_rotate_left).performClick();
        // Applying the photo's new transform to that relative placement gives the matrix the
        // sticker should now have.
        expected.postConcat(activity.getTransformMatrix());
        float[] want = new float[9], got = new float[9];
        expected.getValues(want);
        sticker.getStickerData().getMatrix().getValues(got);
        assertArrayEquals(want, got, 0.01f);
        // The rotation must have moved the sticker's translation away from 30.
        assertNotEquals(30, got[Matrix.MTRANS_X], 0.01f);

        // The saved image shows the sticker's middle (orange) where it was seen.
        shadowOf(activity.getApplication()).grantPermissions(SaveHelper.permission);
        Bitmap saved = BitmapFactory.decodeFile(TestSupport.saveAndExit(activity));
        RectF frame = new RectF(0, 0, activity.frameSourceBitmap.getWidth(), activity.frameSourceBitmap.getHeight());
        activity.frameMatrix.mapRect(frame);
        // s converts on-screen pixels inside the frame to pixels of the saved image.
        float s = saved.getWidth() / frame.width();
        // The sticker-space point (x + 48, y + 48) is the point the comment above calls the
        // sticker's middle; it is mapped to the screen here.
        float[] c = {sticker.getStickerData().x + 48, sticker.getStickerData().y + 48};
        sticker.getStickerData().getMatrix().mapPoints(c);
        // Subtracting the frame's on-screen top-left corner and multiplying by s gives the
        // matching pixel in the saved image.
        int px = saved.getPixel((int) ((c[0] - frame.left) * s), (int) ((c[1] - frame.top) * s));
        // Allows a summed channel difference of under 30 from the expected colour, to absorb
        // rescaling.
        assertTrue(Math.abs(Color.red(px) - 0xFF) + Math.abs(Color.green(px) - 0x70) + Math.abs(Color.blue(px) - 0x43) < 30);
    }

    @Test
    public void recreatedActivityReconnectsTheGallery() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameActivity.class)
                .putExtra("selectedImagePath", TestSupport.writePicture(300, 200)).putExtra("MAX_SIZE", 600);
        // The test builds the controller itself so that it can recreate the activity later.
        ActivityController<FrameActivity> controller = Robolectric.buildActivity(FrameActivity.class, intent).setup();
        activity = controller.get();
        open();
        // recreate returns a new activity instance, so the field is replaced before any further
        // use.
        activity = controller.recreate().get();
        advance(1000);
        // The fragment is looked up again by its tag in the new activity.
        gallery = (StickerGalleryFragment) activity.getFragmentManager().findFragmentByTag("STICKER_GALLERY");
        pick(2, 1);
        gallery.getView().findViewById(R.id.sticker_gallery_ok).performClick();
        TestSupport.idle();
        // The single sticker lands in the new activity's container, showing the gallery reached
        // the recreated activity.
        assertEquals(1, activity.textAndStickerViewContainer.getChildCount());
        assertTrue(gallery.isHidden());
    }

    @Test
    public void withALaterDefaultGroupTheFirstGroupStillLoads() throws Exception {
        // defaultGroup is static, so it is reset in finally to keep other tests on group 0 even if
        // open fails.
        StickerGalleryFragment.defaultGroup = 1;
        try {
            open();
        } finally {
            StickerGalleryFragment.defaultGroup = 0;
        }
        // Group 1 still yields sticker_01_1 when the gallery started on another group.
        pick(1, 0);
        gallery.getView().findViewById(R.id.sticker_gallery_ok).performClick();
        TestSupport.idle();
        assertTrue(((StickerView) activity.textAndStickerViewContainer.getChildAt(0)).stickerBitmap
                .sameAs(BitmapFactory.decodeResource(activity.getResources(), R.drawable.sticker_01_1)));
    }

    @Test
    public void leavingRightAfterOpeningTheGalleryIsQuiet() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameActivity.class)
                .putExtra("selectedImagePath", TestSupport.writePicture(300, 200)).putExtra("MAX_SIZE", 600);
        ActivityController<FrameActivity> controller = Robolectric.buildActivity(FrameActivity.class, intent).setup();
        controller.get().findViewById(R.id.button_pip_sticker).performClick();
        // Only 100 ms pass, well short of the second that open waits for the drawer.
        advance(100);
        controller.pause().stop().destroy();
        // Runs the work still pending after destroy; the test passes as long as nothing throws.
        advance(1000);
    }

    static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same for each single event.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
