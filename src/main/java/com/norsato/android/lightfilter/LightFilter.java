package com.norsato.android.lightfilter;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * One light filter, the values renderFilter hands to the native passes. A raw file holds one
 * "field value" line per value it sets; curves list their points as "x,y". Unset values are 0 and
 * unset curves straight, which leave the picture as it was.
 */
public class LightFilter {
    public int[] curveRed, curveGreen, curveBlue, curveMaster;
    public int contrast, saturation, numberRed, numberBlue, maskX, maskY;
    public float numberGreen, contrastMount, vibrance, vibranceMount, clarity;
    public float highlightsMount, shadowsMount, whitesMount, maskFadeRadius;
    public int plasmaWidth, plasmaHeight, hueMount, imageFrequency;
    public float plasmaLevel, plasmaSize, distort, imageDetail;

    public float getMaskFadeRadius() {
        return maskFadeRadius;
    }

    public static LightFilter fromResource(Context context, int rawId) {
        LightFilter filter = new LightFilter();
        int[][] curves = new int[4][256];
        for (int[] curve : curves) {
            for (int i = 0; i < 256; i++) curve[i] = i;
        }
        filter.curveRed = curves[0];
        filter.curveGreen = curves[1];
        filter.curveBlue = curves[2];
        filter.curveMaster = curves[3];
        Scanner lines = new Scanner(context.getResources().openRawResource(rawId), "UTF-8");
        try {
            while (lines.hasNextLine()) {
                String[] parts = lines.nextLine().trim().split("\\s+");
                if (parts[0].isEmpty()) continue;
                Field field = LightFilter.class.getField(parts[0]);
                if (field.getType() == int.class) {
                    field.setInt(filter, Integer.parseInt(parts[1]));
                } else if (field.getType() == float.class) {
                    field.setFloat(filter, Float.parseFloat(parts[1]));
                } else {
                    ArrayList<CurvePoint> points = new ArrayList<>();
                    for (int i = 1; i < parts.length; i++) {
                        String[] xy = parts[i].split(",");
                        points.add(new CurvePoint(Integer.parseInt(xy[0]), Integer.parseInt(xy[1])));
                    }
                    LightFilterHelper.buildCurveLut(points.toArray(new CurvePoint[0]), (int[]) field.get(filter));
                }
            }
        } catch (ReflectiveOperationException e) {
            // a key that names no field is a broken file
            throw new IllegalArgumentException(e);
        } finally {
            lines.close();
        }
        return filter;
    }
}
