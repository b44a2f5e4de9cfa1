/*
 * Builds a TypefaceAdapter over three font asset names, one of which does not exist. It checks
 * that only fonts that load become rows, and that getView applies each row's typeface both to a
 * new view and to a reused one. It tells the fonts apart by whether narrow and wide glyphs measure
 * the same.
 */
package com.norsato.android.canvas;

import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import beauty.plus.rainbow.live.camera.R;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TypefaceAdapterTest {
    @Test
    public void oneRowPerFontThatLoads() {
        TypefaceAdapter adapter = new TypefaceAdapter(RuntimeEnvironment.getApplication(), R.layout.item_row_gridview,
                new String[]{"fonts/DejaVuSans.ttf", "fonts/missing.ttf", "fonts/DejaVuSansMono.ttf"});
        // Three names are given but the missing asset is dropped, leaving 2 rows.
        assertEquals(2, adapter.getCount());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        TextView sans = (TextView) adapter.getView(0, null, parent);
        // The missing font is skipped: row 1 is the monospaced one, and a reused row takes its font.
        TextView mono = (TextView) adapter.getView(1, sans, parent);
        // In a monospaced font "iii" and "MMM" have equal widths, to within 0.01.
        assertEquals(mono.getPaint().measureText("iii"), mono.getPaint().measureText("MMM"), 0.01);
        TextView again = (TextView) adapter.getView(0, null, parent);
        // A new view for row 0 gets the proportional font, where "iii" is more than 1 pixel
        // narrower than "MMM".
        assertNotEquals(again.getPaint().measureText("iii"), again.getPaint().measureText("MMM"), 1);
    }
}
