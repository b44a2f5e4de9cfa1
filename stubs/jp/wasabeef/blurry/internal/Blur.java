package jp.wasabeef.blurry.internal;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the blur library: scales the bitmap to the factor's size and blurs it with its
 * radius (three box blur passes each way, close to a Gaussian).
 */
public class Blur {
    public static Bitmap of(Context context, Bitmap source, BlurFactor factor) {
        Bitmap result = Bitmap.createScaledBitmap(source, factor.width, factor.height, true).copy(Bitmap.Config.ARGB_8888, true);
        int w = result.getWidth();
        int h = result.getHeight();
        int r = factor.radius;
        if (r <= 0) return result;
        int[] pixels = new int[w * h];
        result.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            for (int y = 0; y < h; y++) boxBlur(pixels, y * w, 1, w, r);
            for (int x = 0; x < w; x++) boxBlur(pixels, x, w, h, r);
        }
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** Averages each of n pixels (start, start + step, ...) over radius r, edges repeated. */
    static void boxBlur(int[] pixels, int start, int step, int n, int r) {
        int[] line = new int[n];
        for (int i = 0; i < n; i++) line[i] = pixels[start + i * step];
        long[] sum = new long[4];
        for (int i = -r; i <= r; i++) add(sum, line[Math.min(n - 1, Math.max(0, i))], 1);
        int size = 2 * r + 1;
        for (int i = 0; i < n; i++) {
            pixels[start + i * step] = (int) (sum[0] / size) << 24 | (int) (sum[1] / size) << 16
                    | (int) (sum[2] / size) << 8 | (int) (sum[3] / size);
            add(sum, line[Math.min(n - 1, i + r + 1)], 1);
            add(sum, line[Math.max(0, i - r)], -1);
        }
    }

    static void add(long[] sum, int color, int sign) {
        sum[0] += sign * (color >>> 24);
        sum[1] += sign * (color >> 16 & 0xff);
        sum[2] += sign * (color >> 8 & 0xff);
        sum[3] += sign * (color & 0xff);
    }
}
