/*
 * Keeps a fixed list of LightFilter presets loaded from raw resources and applies one to a Bitmap
 * in two native passes: renderPlasma2 first, then applyAdjustment with the filter's curves, tone
 * values and mask rectangle. It also has cubic spline helpers: computeSpline solves for the second
 * derivative at each curve point, and buildCurveLut evaluates the spline between points to fill a
 * 256-entry table clamped to 0..255. An instance holds the loaded list, and applyFilter picks a
 * filter by its position, so positions follow the order in loadFilters.
 */
package com.norsato.android.lightfilter;

import android.content.Context;
import android.graphics.Bitmap;

import beauty.plus.rainbow.live.camera.R;

import java.util.ArrayList;

public class LightFilterHelper {

    /**
     * Filled once in the constructor; a filter's index here is the pos that applyFilter expects.
     */
    ArrayList<LightFilter> filters;

    static {
        // applyAdjustment and renderPlasma2 live in the project's own C library.
        System.loadLibrary("lightfilter");
    }


    public LightFilterHelper(Context context)
    {
        // All 49 presets are loaded up front, before any filter can be applied.
        filters = loadFilters(context);

    }

    /**
     * Builds a new list on each call. The order of the adds fixes each filter's position, so
     * inserting or removing an entry shifts the index of every later filter.
     */
    public static ArrayList<LightFilter> loadFilters(Context context)
    {
        ArrayList<LightFilter> result = new ArrayList<>();
        result.add(LightFilter.fromResource(context, R.raw.autumn));
        result.add(LightFilter.fromResource(context, R.raw.basic));
        result.add(LightFilter.fromResource(context, R.raw.cp0));
        result.add(LightFilter.fromResource(context, R.raw.basicgreen));
        result.add(LightFilter.fromResource(context, R.raw.basicwarm));
        result.add(LightFilter.fromResource(context, R.raw.bluehdr));
        result.add(LightFilter.fromResource(context, R.raw.cporiginal));
        result.add(LightFilter.fromResource(context, R.raw.pink));
        result.add(LightFilter.fromResource(context, R.raw.retrox));
        result.add(LightFilter.fromResource(context, R.raw.cfr));
        result.add(LightFilter.fromResource(context, R.raw.darkhdr));
        result.add(LightFilter.fromResource(context, R.raw.deneysel));
        result.add(LightFilter.fromResource(context, R.raw.depblue));
        result.add(LightFilter.fromResource(context, R.raw.dx));
        result.add(LightFilter.fromResource(context, R.raw.bluehdr2));
        result.add(LightFilter.fromResource(context, R.raw.cmylmz));
        result.add(LightFilter.fromResource(context, R.raw.pink2));
        result.add(LightFilter.fromResource(context, R.raw.elegant));
        result.add(LightFilter.fromResource(context, R.raw.hdrsimple));
        result.add(LightFilter.fromResource(context, R.raw.retro1));
        result.add(LightFilter.fromResource(context, R.raw.greenx));
        result.add(LightFilter.fromResource(context, R.raw.weirdo));
        result.add(LightFilter.fromResource(context, R.raw.retrosepia));
        result.add(LightFilter.fromResource(context, R.raw.gangam));
        result.add(LightFilter.fromResource(context, R.raw.hhdrx));
        result.add(LightFilter.fromResource(context, R.raw.interest));
        result.add(LightFilter.fromResource(context, R.raw.nostalgic));
        result.add(LightFilter.fromResource(context, R.raw.retro4));
        result.add(LightFilter.fromResource(context, R.raw.vignette));
        result.add(LightFilter.fromResource(context, R.raw.old1));
        result.add(LightFilter.fromResource(context, R.raw.old2));
        result.add(LightFilter.fromResource(context, R.raw.old3));
        result.add(LightFilter.fromResource(context, R.raw.old4));
        result.add(LightFilter.fromResource(context, R.raw.old5));
        result.add(LightFilter.fromResource(context, R.raw.bw));
        result.add(LightFilter.fromResource(context, R.raw.bw2));
        result.add(LightFilter.fromResource(context, R.raw.bw3));
        result.add(LightFilter.fromResource(context, R.raw.bw4));
        result.add(LightFilter.fromResource(context, R.raw.bw5));
        result.add(LightFilter.fromResource(context, R.raw.bw6));
        result.add(LightFilter.fromResource(context, R.raw.bw8));
        result.add(LightFilter.fromResource(context, R.raw.bw9));
        result.add(LightFilter.fromResource(context, R.raw.bw10));
        result.add(LightFilter.fromResource(context, R.raw.us1));
        result.add(LightFilter.fromResource(context, R.raw.us2));
        result.add(LightFilter.fromResource(context, R.raw.painty));
        result.add(LightFilter.fromResource(context, R.raw.paint));
        result.add(LightFilter.fromResource(context, R.raw.cartt));
        result.add(LightFilter.fromResource(context, R.raw.acaip));
        return result;



    }
    /**
     * Both native passes get the same bitmap, plasma first and adjustment second. The mask
     * rectangle is the bitmap's size moved to the filter's mask origin: with maskX 10 and a
     * 640-pixel-wide bitmap, the right edge passed is 650.
     */
    public static void renderFilter(Bitmap bitmap, LightFilter filter)
    {
        renderPlasma2(
        bitmap, filter.plasmaWidth, filter.plasmaHeight, filter.plasmaLevel, filter.plasmaSize,
                filter.hueMount, filter.distort, filter.imageDetail, filter.imageFrequency);
        applyAdjustment(
            bitmap, filter.curveRed, filter.curveGreen, filter.curveBlue, filter.curveMaster,
                    filter.contrast, filter.saturation, filter.numberRed, filter.numberGreen, filter.contrastMount,
                    filter.vibrance, filter.vibranceMount, filter.clarity, filter.numberBlue, filter.highlightsMount,
                    filter.shadowsMount, filter.whitesMount, filter.maskX, filter.maskY, filter.maskX + bitmap.getWidth(),
                    filter.maskY + bitmap.getHeight(), filter.getMaskFadeRadius());
    }

    // Fills a 256-entry lookup table from the curve points by cubic spline interpolation
    public static void buildCurveLut(CurvePoint[] points, int[] lut) {
        // One second derivative per point, with zero at both ends, which computeSpline sets.
        double[] secondDerivatives = computeSpline(points);
        // n points give n - 1 segments; with a single point the loop never runs and lut is left as
        // it was.
        int segmentCount = points.length - 1;
        int index = 0;
        while (index < segmentCount) {
            CurvePoint start = points[index];
            int nextIndex = index + 1;
            CurvePoint end = points[nextIndex];
            // entries left of the first point take its level
            if (index == 0 && start.x > 0) {
                for (int x = 0; x < start.x; ++x) {
                    // Guards against a first point whose x lies beyond the table.
                    if (x < 0x100) {
                        lut[x] = start.y;
                        if (lut[x] < 0) {
                            lut[x] = 0;
                        }
                        if (lut[x] > 0xff) {
                            lut[x] = 0xff;
                        }
                    }
                }
            }
            // Fills x from start.x up to, but not including, end.x; the end.x entry is written by
            // the next segment or by the tail loop below. Points need ascending x, since a segment
            // whose end.x is not greater than start.x writes nothing.
            for (int x = start.x; x < end.x; ++x) {
                // t is the position within the segment: with start.x 0 and end.x 128, x 64 gives t
                // = 0.5.
                double t = (double) (x - start.x) / (end.x - start.x);
                double inverse = 1 - t;
                // Cubic spline form: (A³ − A)·M_i + (B³ − B)·M_{i+1}, scaled by h²/6, where A = 1
                // − t, B = t and h is the segment width. At t = 0.5 both factors are −0.375.
                double curvature = (inverse * inverse * inverse - inverse) * secondDerivatives[index];
                curvature += (t * t * t - t) * secondDerivatives[nextIndex];
                curvature *= (double) (end.x - start.x) * (end.x - start.x) / 6;
                // The straight line between the two points plus the curvature term. For the points
                // (0,0) and (255,255), computeSpline returns zeros, so value equals x and the
                // table becomes the identity.
                double value = curvature + (inverse * start.y + t * end.y);
                // Entries past 255 are computed but not stored.
                if (x >= 0x100) continue;
                // Rounded and then clamped, because the spline can overshoot 0..255 between
                // points.
                lut[x] = (int) Math.round(value);
                if (lut[x] < 0) {
                    lut[x] = 0;
                }
                if (lut[x] <= 0xff) continue;
                lut[x] = 0xff;
            }
            // the last point's entry and those right of it take its level
            if (index == points.length - 2 && end.x <= 0xff) {
                for (int x = end.x; x < 0x100; ++x) {
                    if (x >= 0x100) continue;
                    lut[x] = end.y;
                    if (lut[x] < 0) {
                        lut[x] = 0;
                    }
                    if (lut[x] <= 0xff) continue;
                    lut[x] = 0xff;
                }
            }
            index = nextIndex;
        }
    }

    // Solves the tridiagonal system for the spline's second derivatives at each point
    public static double[] computeSpline(CurvePoint ... points) {
        // Each matrix row holds the sub-diagonal, diagonal and super-diagonal terms of a
        // tridiagonal system in the second derivatives.
        int count = points.length;
        double[][] matrix = new double[count][3];
        double[] right = new double[count];
        int i = 1;
        // The first row, and the last row set below, are identity rows with a zero right side,
        // which makes the second derivative zero at both end points.
        matrix[0][1] = 1;
        int last = count - 1;
        while (true) {
            if(i >= last)
            {
                break;
            }
            // Interior row: h_{i-1}/6 · M_{i-1} + (h_{i-1} + h_i)/3 · M_i + h_i/6 · M_{i+1} equals
            // the next segment's slope minus the previous segment's slope.
            matrix[i][0] = (double) (points[i].x - points[i - 1].x) / 6;
            matrix[i][1] = (double) (points[i + 1].x - points[i - 1].x) / 3;
            matrix[i][2] = (double) (points[i + 1].x - points[i].x) / 6;
            right[i] = (points[i + 1].y - points[i].y) / (points[i + 1].x - points[i].x)
                    - (points[i].y - points[i - 1].y) / (points[i].x - points[i - 1].x);
            ++i;
        }
        last = count - 1;
        matrix[last][1] = 1;
        int row;
        // Forward elimination clears the sub-diagonal by subtracting a multiple of the row above.
        for (row = 1; row < count; ++row) {
            double k = matrix[row][0] / matrix[row - 1][1];
            matrix[row][1] -= k * matrix[row - 1][2];
            matrix[row][0] = 0;
            right[row] -= k * right[row - 1];
        }
        for (row = count - 2; row >= 0; --row) {
            double k = matrix[row][2] / matrix[row + 1][1];
            matrix[row][1] -= k * matrix[row + 1][0];
            matrix[row][2] = 0;
            right[row] -= k * right[row + 1];
        }
        double[] constants = new double[count];
        row = 0;
        while (row < count) {
            // Only the diagonal is left, so each unknown is its right side divided by its diagonal
            // term.
            constants[row] = right[row] / matrix[row][1];
            ++row;
        }
        return constants;
    }

    /**
     * The argument order must match the order in the renderFilter call, which passes the filter's
     * fields in exactly this sequence.
     */
    static native void applyAdjustment(Bitmap bitmap, int[] curveRed, int[] curveGreen, int[] curveBlue, int[] curveMaster,
                                       int contrast, int saturation, int numberRed, float numberGreen, float contrastMount,
                                       float vibrance, float vibranceMount, float clarity, int numberBlue, float highlightsMount,
                                       float shadowsMount, float whitesMount, int maskX, int maskY, int maskRight, int maskBottom, float maskFadeRadius);

    static native void renderPlasma2(Bitmap bitmap, int width, int height, float level, float size, int hueMount, float distort, float imageDetail,int imageFrequency);


    /**
     * pos indexes the list built by loadFilters; a value outside 0..48 makes ArrayList.get throw
     * IndexOutOfBoundsException.
     */
    public void applyFilter(Bitmap bitmap, int pos)
    {
        renderFilter(bitmap, filters.get(pos));
    }

}
