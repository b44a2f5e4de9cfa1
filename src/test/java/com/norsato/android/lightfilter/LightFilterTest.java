/*
 * Robolectric tests of LightFilterHelper: every numbered filter is run over a synthetic 64×64
 * picture and the pixel arrays are compared, and its static curve table, masked adjustment and
 * plasma renderer are called directly. picture() sweeps hue across x and saturation and brightness
 * down y, so a change to any of the three shows up in the pixels.
 */
package com.norsato.android.lightfilter;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.IntBuffer;
import java.util.HashSet;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LightFilterTest {
    /** Hues across, saturation and brightness down, so every filter leaves a mark. */
    static Bitmap picture() {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 64; y++)
            for (int x = 0; x < 64; x++)
                bitmap.setPixel(x, y, Color.HSVToColor(new float[]{x * 5.6f, (y % 8 + 1) / 8f, (y / 8 + 1) / 8f}));
        return bitmap;
    }

    static int[] pixels(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    @Test
    public void everyFilterChangesThePictureItsOwnWay() {
        LightFilterHelper helper = new LightFilterHelper(RuntimeEnvironment.getApplication());
        Bitmap source = picture();
        // IntBuffer compares and hashes by its contents, so the set detects two identical pixel
        // arrays.
        HashSet<IntBuffer> results = new HashSet<>();
        // The untouched source goes in first, so a filter that changes nothing also fails.
        results.add(IntBuffer.wrap(pixels(source)));
        for (int pos = 0; pos < 49; pos++) {
            // A fresh mutable copy for each position, since applyFilter changes the bitmap it is
            // given and the result is read from that bitmap.
            Bitmap copy = source.copy(Bitmap.Config.ARGB_8888, true);
            helper.applyFilter(copy, pos);
            // add returns false when an equal result already exists, and the message names the
            // later of the two matching filters.
            assertTrue("filter " + pos, results.add(IntBuffer.wrap(pixels(copy))));
        }
    }

    @Test
    public void bwLeavesOnlyGrey() {
        Bitmap copy = picture();
        new LightFilterHelper(RuntimeEnvironment.getApplication()).applyFilter(copy, 34);
        for (int c : pixels(copy)) {
            assertEquals(Color.red(c), Color.green(c));
            assertEquals(Color.red(c), Color.blue(c));
        }
    }

    @Test
    public void aCurveEndingAt255SetsTheBrightestEntry() {
        int[] lut = new int[256];
        LightFilterHelper.buildCurveLut(new CurvePoint[]{new CurvePoint(0, 0), new CurvePoint(255, 200)}, lut);
        // Checks that the last entry takes the end point's value instead of being left unset.
        assertEquals(200, lut[255]);
    }

    @Test
    public void adjustmentFadesOutAtTheMaskEdge() {
        int[] straight = new int[256];
        for (int i = 0; i < 256; i++) straight[i] = i;
        Bitmap red = Bitmap.createBitmap(64, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // saturation -100 inside the mask from x 20 on (its other edges far off), fading over 10
        LightFilterHelper.applyAdjustment(red, straight, straight, straight, straight, 0, -100, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 20, -20, 84, 28, 10);
        // Column 19 lies before the mask's edge at 20, so the pixel keeps its colour.
        assertEquals(Color.RED, red.getPixel(19, 4));
        // Past the 10-pixel fade, red is fully desaturated to a grey of 76, which matches 255 ×
        // 0.299 rounded down.
        assertEquals(Color.rgb(76, 76, 76), red.getPixel(40, 4));
        int half = red.getPixel(24, 4);
        // Column 24 is inside the fade band, so it is only partly desaturated: red falls between
        // grey and full, and green has risen above 0.
        assertTrue(Color.red(half) > 76 && Color.red(half) < 255 && Color.green(half) > 0);
    }

    @Test
    public void plasmaOfOneHueCoversAtFullLevel() {
        Bitmap bitmap = picture();
        // no frequency and no detail: the plasma is the one hue, 120 degrees being green
        LightFilterHelper.renderPlasma2(bitmap, 10, 10, 1, 1, 120, 0, 0, 0);
        // Hue 120 at full saturation and brightness is exactly opaque green, the value of
        // Color.GREEN.
        for (int c : pixels(bitmap)) assertEquals(Color.GREEN, c);
    }
}
