/*
 * Robolectric tests that drive the text panel of FrameActivity through clicks on its buttons and
 * grids, then check the text items it adds by drawing container children into bitmaps and
 * measuring pixels near a colour. The helpers follow the panel's order of use: open shows the
 * panel and types, choose and pick click a button and then an entry in the grid it shows, and ok
 * confirms. draw and find then turn an item into pixel counts, and touch sends raw events. Each
 * test starts a fresh activity on a 300×200 picture and covers the look of a typed item, the
 * back-press order, state carried through a Parcel, or the saved image.
 */
package com.norsato.android.framelibrary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.norsato.android.TestSupport;
import com.norsato.android.canvas.TextStickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import beauty.plus.rainbow.live.camera.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TextTest {
    /**
     * Opaque ARGB values that the colour grid's entry 2 and the background grid's entry 4 must
     * produce, as the asserts after choose check; they need full alpha because find skips any
     * pixel below 255.
     */
    static final int RED = 0xFFE53935, YELLOW = 0xFFFDD835;

    /** Opens the panel and types the text. */
    static EditText open(FrameActivity a, String text) {
        a.findViewById(R.id.button_pip_text).performClick();
        TestSupport.idle();
        EditText edit = a.findViewById(R.id.text_lib_edittext);
        // setText replaces whatever the panel held, and the edit text is returned so a test can
        // read its paint, colour and background.
        edit.setText(text);
        return edit;
    }

    /** Picks the monospaced font, red text and a yellow background from the grids. */
    static void choose(FrameActivity a) {
        pick(a, R.id.text_lib_font, R.id.gridview_font, 2);
        pick(a, R.id.text_lib_color, R.id.gridViewColor, 2);
        pick(a, R.id.text_lib_bg_color, R.id.gridViewBackgroundColor, 4);
    }

    static void pick(FrameActivity a, int button, int grid, int position) {
        // The button shows the grid; performItemClick then passes a null view and an id equal to
        // the position, so the grid's listener must not use the view argument.
        a.findViewById(button).performClick();
        ((GridView) a.findViewById(grid)).performItemClick(null, position, position);
    }

    static void ok(FrameActivity a) {
        a.findViewById(R.id.text_lib_ok).performClick();
        TestSupport.idle();
    }

    static Bitmap draw(FrameActivity a, int child) {
        FrameLayout c = a.textAndStickerViewContainer;
        // The bitmap takes the container's size, so the container must already be laid out, since
        // createBitmap throws for a width or height of 0.
        Bitmap b = Bitmap.createBitmap(c.getWidth(), c.getHeight(), Bitmap.Config.ARGB_8888);
        // Only the one child is drawn, so each item can be measured without the photo or the other
        // items.
        c.getChildAt(child).draw(new Canvas(b));
        return b;
    }

    /** {pixels near the colour, width of the columns they span, their mean x, mean y}. */
    static int[] find(Bitmap b, int color) {
        // min starts past the right edge and max before the left, so a bitmap with no match yields
        // a width of -1 - width + 1, e.g. -300 for a 300-wide container.
        int count = 0, min = b.getWidth(), max = -1, sx = 0, sy = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                int p = b.getPixel(x, y);
                // A pixel counts when the summed RGB distance is at most 40 and it is fully
                // opaque; (220,60,50) against RED is 9+3+3 = 15 and counts, while semi-transparent
                // anti-aliased edges never do.
                if (Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
                        + Math.abs(Color.blue(p) - Color.blue(color)) > 40 || Color.alpha(p) < 255) continue;
                count++;
                min = Math.min(min, x);
                max = Math.max(max, x);
                sx += x;
                sy += y;
            }
        }
        // Math.max(count, 1) avoids dividing by zero, so an empty result gives a mean position of
        // (0, 0).
        return new int[]{count, max - min + 1, sx / Math.max(count, 1), sy / Math.max(count, 1)};
    }

    @Test
    public void typedTextBecomesAnItemInItsFontAndColours() throws Exception {
        FrameActivity a = TestSupport.startFrame(TestSupport.writePicture(300, 200));
        EditText edit = open(a, "iiii");
        a.findViewById(R.id.text_lib_keyboard).performClick();
        assertTrue(shadowOf(a.getSystemService(InputMethodManager.class)).isSoftInputVisible());
        // With a monospaced font, "iii" and "MMM" measure the same, which is how the next check
        // proves the font choice reached the edit text.
        choose(a);
        // The edit text shows each choice.
        assertEquals(edit.getPaint().measureText("iii"), edit.getPaint().measureText("MMM"), 0.01);
        assertEquals(RED, edit.getCurrentTextColor());
        assertEquals(YELLOW, ((ColorDrawable) edit.getBackground()).getColor());
        a.findViewById(R.id.text_lib_align).performClick();
        // The mask drops the vertical gravity bits, so only the horizontal alignment set by the
        // align button is compared.
        assertEquals(Gravity.CENTER_HORIZONTAL, edit.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        ok(a);
        // After ok, the edit text is gone from the view hierarchy, i.e. the panel has closed.
        assertNull(a.findViewById(R.id.text_lib_edittext));
        open(a, "MMMM");
        choose(a);
        ok(a);
        assertEquals(2, a.textAndStickerViewContainer.getChildCount());
        // Monospaced: both texts make yellow boxes of one width, with red glyphs on them.
        int[] narrow = find(draw(a, 0), YELLOW), wide = find(draw(a, 1), YELLOW);
        // Requiring over 100 yellow pixels keeps the width check meaningful, since two empty
        // results would both give -width and still match.
        assertTrue(narrow[0] > 100);
        // "iiii" and "MMMM" differ greatly in width in a proportional font; a one-pixel delta
        // allows for rounding.
        assertEquals(narrow[1], wide[1], 1);
        assertTrue(find(draw(a, 0), RED)[0] > 20);
        // An empty text adds nothing.
        open(a, " ");
        ok(a);
        assertEquals(2, a.textAndStickerViewContainer.getChildCount());
    }

    @Test
    public void backClosesTheGridThenThePanelThenStaysWithItems() throws Exception {
        FrameActivity a = TestSupport.startFrame(TestSupport.writePicture(300, 200));
        open(a, "Hi");
        ok(a);
        open(a, "Yo");
        a.findViewById(R.id.text_lib_color).performClick();
        View grid = a.findViewById(R.id.gridViewColorContainer);
        // The first back press only hides the open grid; the panel and its edit text stay.
        a.onBackPressed();
        assertEquals(View.GONE, grid.getVisibility());
        assertNotNull(a.findViewById(R.id.text_lib_edittext));
        a.onBackPressed();
        TestSupport.idle();
        assertNull(a.findViewById(R.id.text_lib_edittext));
        // Text items on screen swallow the press: no leave dialog.
        a.onBackPressed();
        // No alert dialog was shown during this test, so the third press was consumed without
        // asking to leave.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void recreatedActivityHoldsTheItemsAndTheOpenPanel() throws Exception {
        FrameActivity a = TestSupport.startFrame(TestSupport.writePicture(300, 200));
        open(a, "Hi");
        choose(a);
        ok(a);
        // Dragged, the item keeps its place relative to the photo.
        TextStickerView item = (TextStickerView) a.textAndStickerViewContainer.getChildAt(0);
        // The centre of the container is where the drag starts, so the new item must cover it for
        // the touches to move it.
        int x = a.textAndStickerViewContainer.getWidth() / 2, y = a.textAndStickerViewContainer.getHeight() / 2;
        touch(item, MotionEvent.ACTION_DOWN, x, y);
        touch(item, MotionEvent.ACTION_MOVE, x + 20, y + 10);
        touch(item, MotionEvent.ACTION_UP, x + 20, y + 10);
        // The panel is left open with unconfirmed text, so the saved state must hold both the
        // items and the open panel.
        open(a, "Yo");
        // Saved through a Parcel, as when the process is restarted.
        Bundle state = new Bundle();
        a.onSaveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        // Writing the Bundle to a Parcel and reading it back after rewinding to position 0 makes
        // every saved value survive real parcelling, not just sit in memory.
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // setup with the restored Bundle runs the whole create-to-resume sequence on a new
        // activity with the same intent.
        FrameActivity b = Robolectric.buildActivity(FrameActivity.class, a.getIntent())
                .setup(Bundle.CREATOR.createFromParcel(parcel)).get();
        TestSupport.idle();
        TextStickerView copy = (TextStickerView) b.textAndStickerViewContainer.getChildAt(0);
        // Equal matrices show the 20,10 drag was restored, not just the text.
        assertEquals(item.getTextData().getMatrix(), copy.getTextData().getMatrix());
        // sameAs compares the two renderings pixel for pixel, so font, colours and placement must
        // all match.
        assertTrue(draw(a, 0).sameAs(draw(b, 0)));
        // The panel came back with its text and adds to the new screen.
        assertEquals("Yo", ((EditText) b.findViewById(R.id.text_lib_edittext)).getText().toString());
        ok(b);
        // One restored item plus the confirmed "Yo".
        assertEquals(2, b.textAndStickerViewContainer.getChildCount());
    }

    @Test
    public void savedImageHoldsTheTextWhereItWasSeen() throws Exception {
        FrameActivity a = TestSupport.startFrame(TestSupport.writePicture(300, 200));
        open(a, "Hi");
        choose(a);
        ok(a);
        int[] seen = find(draw(a, 0), YELLOW);
        // Granting the permission up front lets the save go ahead without a permission request.
        shadowOf(a.getApplication()).grantPermissions(SaveHelper.permission);
        Bitmap saved = BitmapFactory.decodeFile(TestSupport.saveAndExit(a));
        RectF frame = new RectF(0, 0, a.frameSourceBitmap.getWidth(), a.frameSourceBitmap.getHeight());
        // Mapping the source bitmap's bounds through frameMatrix gives the rectangle where the
        // photo appears on screen.
        a.frameMatrix.mapRect(frame);
        // The scale from screen pixels to saved pixels; a photo shown 150 wide and saved 300 wide
        // gives s = 2.
        float s = saved.getWidth() / frame.width();
        int[] kept = find(saved, YELLOW);
        // Area scales by s squared, so 1000 yellow pixels seen at s = 2 should become about 4000,
        // with 20% tolerance (800).
        assertEquals(seen[0] * s * s, kept[0], seen[0] * s * s / 5);
        // The mean position is made relative to the photo's top-left corner and then scaled; the
        // tolerance is two screen pixels in saved units.
        assertEquals((seen[2] - frame.left) * s, kept[2], 2 * s);
        assertEquals((seen[3] - frame.top) * s, kept[3], 2 * s);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both set to now, with no modifier keys, and the event goes
        // through the view's normal touch dispatch.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
