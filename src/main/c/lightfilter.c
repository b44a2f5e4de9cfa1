/*
 * The light filters' two native passes for LightFilterHelper. The pixels are read and written
 * through the Bitmap's own getPixels/setPixels, so this runs wherever Bitmap does.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

static jintArray get_pixels(JNIEnv *env, jobject bmp, int *w, int *h) {
    jclass cls = (*env)->GetObjectClass(env, bmp);
    *w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    *h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    jintArray arr = (*env)->NewIntArray(env, *w * *h);
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"),
                           arr, 0, *w, 0, 0, *w, *h);
    return arr;
}

static void set_pixels(JNIEnv *env, jobject bmp, jintArray arr, int w, int h) {
    jclass cls = (*env)->GetObjectClass(env, bmp);
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V"),
                           arr, 0, w, 0, 0, w, h);
}

static int clamp(float v) {
    return v < 0 ? 0 : v > 255 ? 255 : (int) (v + 0.5f);
}

static float luma(const float *c) {
    return 0.299f * c[0] + 0.587f * c[1] + 0.114f * c[2];
}

/* Pushes each channel away from (factor > 1) or towards (factor < 1) the pixel's grey. */
static void scale_chroma(float *c, float factor) {
    float l = luma(c);
    for (int k = 0; k < 3; k++) c[k] = l + (c[k] - l) * factor;
}

/*
 * contrast and saturation are percentages (-100 greys the picture); contrastMount and
 * vibranceMount say how much of the contrast and vibrance steps is used (0..1); vibrance raises
 * the saturation of the dull colours most; numberRed/Green/Blue are levels added to each channel;
 * clarity adds local contrast against the neighbourhood's mean brightness; shadows, highlights and
 * whites lift (or lower) the dark, bright and brightest tones. All this applies inside the mask
 * rectangle (left, top)-(right, bottom) and fades out over its last fade pixels.
 */
JNIEXPORT void JNICALL Java_com_norsato_android_lightfilter_LightFilterHelper_applyAdjustment(
        JNIEnv *env, jclass cls, jobject bmp, jintArray jred, jintArray jgreen, jintArray jblue,
        jintArray jmaster, jint contrast, jint saturation, jint numberRed, jfloat numberGreen,
        jfloat contrastMount, jfloat vibrance, jfloat vibranceMount, jfloat clarity, jint numberBlue,
        jfloat highlights, jfloat shadows, jfloat whites, jint left, jint top, jint right,
        jint bottom, jfloat fade) {
    int w, h;
    jintArray arr = get_pixels(env, bmp, &w, &h);
    jint *px = (*env)->GetIntArrayElements(env, arr, NULL);
    jintArray luts[4] = {jred, jgreen, jblue, jmaster};
    jint *lut[4];
    for (int k = 0; k < 4; k++) lut[k] = (*env)->GetIntArrayElements(env, luts[k], NULL);
    float number[3] = {numberRed, numberGreen, numberBlue};
    float *out = malloc(sizeof(float) * 3 * w * h);
    /* summed brightness table for the clarity pass's neighbourhood means */
    double *sum = calloc((size_t) (w + 1) * (h + 1), sizeof(double));

    for (int y = 0; y < h; y++) {
        double row = 0;
        for (int x = 0; x < w; x++) {
            int i = y * w + x;
            float *c = out + 3 * i;
            for (int k = 0; k < 3; k++) c[k] = lut[3][lut[k][(px[i] >> (16 - 8 * k)) & 255]];
            for (int k = 0; k < 3; k++) c[k] += contrastMount * (c[k] - 128) * contrast / 100.0f;
            scale_chroma(c, 1 + saturation / 100.0f);
            float hi = fmaxf(c[0], fmaxf(c[1], c[2])), lo = fminf(c[0], fminf(c[1], c[2]));
            float sat = fminf(1, fmaxf(0, (hi - lo) / 255));
            scale_chroma(c, 1 + vibranceMount * vibrance * (1 - sat));
            for (int k = 0; k < 3; k++) c[k] += number[k];
            row += luma(c);
            sum[(y + 1) * (w + 1) + x + 1] = sum[y * (w + 1) + x + 1] + row;
        }
    }

    int radius = (w < h ? w : h) / 16 + 1;
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            int i = y * w + x;
            float *c = out + 3 * i;
            int x0 = x > radius ? x - radius : 0, x1 = x + radius < w ? x + radius + 1 : w;
            int y0 = y > radius ? y - radius : 0, y1 = y + radius < h ? y + radius + 1 : h;
            double mean = (sum[y1 * (w + 1) + x1] - sum[y0 * (w + 1) + x1] - sum[y1 * (w + 1) + x0]
                           + sum[y0 * (w + 1) + x0]) / ((x1 - x0) * (y1 - y0));
            float l = luma(c), t = fminf(1, fmaxf(0, l / 255));
            float d = clarity * (l - (float) mean)
                      + 128 * (shadows * (1 - t) * (1 - t) + highlights * t * t + whites * t * t * t * t);
            /* mask: full strength deeper than fade inside the rectangle, none outside it */
            float edge = fminf(fminf(x - left, right - 1 - x), fminf(y - top, bottom - 1 - y));
            float weight = edge < 0 ? 0 : fade > 0 ? fminf(1, (edge + 1) / fade) : 1;
            int p = px[i], v = p & 0xff000000;
            for (int k = 0; k < 3; k++) {
                int old = (p >> (16 - 8 * k)) & 255;
                v |= clamp(old + weight * (clamp(c[k] + d) - old)) << (16 - 8 * k);
            }
            px[i] = v;
        }
    }
    free(out);
    free(sum);
    for (int k = 0; k < 4; k++) (*env)->ReleaseIntArrayElements(env, luts[k], lut[k], JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, arr, px, 0);
    set_pixels(env, bmp, arr, w, h);
}

/*
 * Blends a plasma over the picture at level (0..1). The plasma's width x height cells are
 * stretched over the picture; size is its waves' length in cells and distort bends them. Its
 * colour starts at hue hueMount (degrees) and runs through imageFrequency hue cycles across the
 * plasma's range; imageDetail (0..1) lets the picture's own brightness take that much of the
 * plasma's place, so its detail shows in the colours.
 */
JNIEXPORT void JNICALL Java_com_norsato_android_lightfilter_LightFilterHelper_renderPlasma2(
        JNIEnv *env, jclass cls, jobject bmp, jint pw, jint ph, jfloat level, jfloat size,
        jint hue, jfloat distort, jfloat detail, jint frequency) {
    if (level <= 0) return; /* nothing to blend */
    int w, h;
    jintArray arr = get_pixels(env, bmp, &w, &h);
    jint *px = (*env)->GetIntArrayElements(env, arr, NULL);
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            int i = y * w + x, p = px[i], v = p & 0xff000000;
            float u = (float) x * pw / w, s = (float) y * ph / h;
            float qu = u + distort * size * sinf(s / size), qs = s + distort * size * sinf(u / size);
            float plasma = (sinf(qu / size) + sinf(qs / size) + sinf((qu + qs) / (2 * size))
                            + sinf(hypotf(qu - pw / 2.0f, qs - ph / 2.0f) / size)) / 8 + 0.5f;
            float c[3] = {(p >> 16) & 255, (p >> 8) & 255, p & 255};
            float t = plasma + detail * (luma(c) / 255 - plasma);
            float deg = fmodf(hue + 360.0f * frequency * t, 360);
            if (deg < 0) deg += 360;
            for (int k = 0; k < 3; k++) {
                /* hue to a full colour: red, green and blue peak 120 degrees apart */
                float n = fmodf((k == 0 ? 5 : k == 1 ? 3 : 1) + deg / 60, 6);
                float col = 255 * (1 - fmaxf(0, fminf(1, fminf(n, 4 - n))));
                v |= clamp(c[k] + level * (col - c[k])) << (16 - 8 * k);
            }
            px[i] = v;
        }
    }
    (*env)->ReleaseIntArrayElements(env, arr, px, 0);
    set_pixels(env, bmp, arr, w, h);
}
