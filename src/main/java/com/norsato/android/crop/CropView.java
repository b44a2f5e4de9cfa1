package com.norsato.android.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted to the screen with a crop box over it. The box is kept in bitmap pixels;
 * touches are scaled down to them. A drag inside the box moves it, a drag at a corner resizes it
 * about the opposite corner, always inside the image and to the mode's ratio.
 */
public class CropView extends View {
    /** Width and height of each mode's box, in button order; mode 0 is the free box. */
    static final int[][] RATIOS = {{0, 0}, {1, 1}, {4, 3}, {3, 4}, {3, 2}, {2, 3}, {16, 9}, {9, 16},
            {5, 4}, {4, 5}, {2, 1}};

    final Bitmap bitmap;
    final int maxWidth;
    final int maxHeight;
    final RectF box;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final float touchRadius;
    float scale = 1;
    /** Box width over height, 0 when free. */
    float ratio;
    /** The dragged corner (0 top-left, clockwise to 3 bottom-left), 4 for a move, -1 for none. */
    int grip = -1;
    float lastX;
    float lastY;

    /** The path and the last argument are unused: the fragment hands over the bitmap itself. */
    public CropView(Context context, String path, int width, int height, Bitmap bitmap, int x) {
        super(context);
        this.bitmap = bitmap;
        maxWidth = width;
        maxHeight = height;
        box = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        touchRadius = 24 * getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
    }

    /** Mode 0 frees the box; the others give it their ratio, as large as the image allows, centred. */
    public void setMode(int mode) {
        ratio = mode == 0 ? 0 : RATIOS[mode][0] / (float) RATIOS[mode][1];
        if (ratio > 0) {
            float bw = bitmap.getWidth(), bh = bitmap.getHeight();
            float w = Math.min(bw, bh * ratio), h = w / ratio;
            box.set((bw - w) / 2, (bh - h) / 2, (bw + w) / 2, (bh + h) / 2);
        }
        invalidate();
    }

    public int getLeftPos() {
        return Math.round(box.left);
    }

    public int getTopPos() {
        return Math.round(box.top);
    }

    public int getRightPos() {
        return Math.round(box.right);
    }

    public int getBottomPos() {
        return Math.round(box.bottom);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Fits the screen size given, or the parent's room where that is smaller.
        int w = maxWidth, h = maxHeight;
        if (MeasureSpec.getMode(widthSpec) != MeasureSpec.UNSPECIFIED) w = Math.min(w, MeasureSpec.getSize(widthSpec));
        if (MeasureSpec.getMode(heightSpec) != MeasureSpec.UNSPECIFIED) h = Math.min(h, MeasureSpec.getSize(heightSpec));
        scale = Math.min(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
        setMeasuredDimension(Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The editor recycles the photo on crop while the fragment's removal is still pending.
        if (bitmap.isRecycled()) return;
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.save();
        canvas.clipOutRect(box);
        canvas.drawColor(0x99000000);
        canvas.restore();
        paint.setStrokeWidth(2 / scale);
        canvas.drawRect(box, paint);
        float r = touchRadius / scale / 3;
        canvas.drawCircle(box.left, box.top, r, paint);
        canvas.drawCircle(box.right, box.top, r, paint);
        canvas.drawCircle(box.right, box.bottom, r, paint);
        canvas.drawCircle(box.left, box.bottom, r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() / scale, y = event.getY() / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                grip = findCorner(x, y);
                if (grip < 0 && box.contains(x, y)) grip = 4;
                break;
            case MotionEvent.ACTION_MOVE:
                if (grip == 4) {
                    box.offset(clamp(x - lastX, -box.left, bitmap.getWidth() - box.right),
                            clamp(y - lastY, -box.top, bitmap.getHeight() - box.bottom));
                } else if (grip >= 0) {
                    resize(x, y);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                grip = -1;
                return true;
        }
        lastX = x;
        lastY = y;
        return grip >= 0;
    }

    int findCorner(float x, float y) {
        float r = touchRadius / scale;
        float[] xs = {box.left, box.right, box.right, box.left};
        float[] ys = {box.top, box.top, box.bottom, box.bottom};
        for (int i = 0; i < 4; i++) {
            if (Math.abs(x - xs[i]) < r && Math.abs(y - ys[i]) < r) return i;
        }
        return -1;
    }

    /** Moves the gripped corner to the finger; the room to the image edges caps the size. */
    void resize(float x, float y) {
        boolean left = grip == 0 || grip == 3, top = grip < 2;
        float ax = left ? box.right : box.left, ay = top ? box.bottom : box.top;
        float roomW = left ? ax : bitmap.getWidth() - ax, roomH = top ? ay : bitmap.getHeight() - ay;
        float min = 2 * touchRadius / scale;
        float w = clamp(left ? ax - x : x - ax, min, roomW), h = clamp(top ? ay - y : y - ay, min, roomH);
        if (ratio > 0) {
            // The larger wanted side leads, then both shrink to fit the room.
            w = Math.min(Math.max(w, h * ratio), Math.min(roomW, roomH * ratio));
            h = w / ratio;
        }
        box.set(left ? ax - w : ax, top ? ay - h : ay, left ? ax : ax + w, top ? ay : ay + h);
    }

    /** The upper bound wins over the lower one. */
    static float clamp(float v, float lo, float hi) {
        return Math.min(Math.max(v, lo), hi);
    }
}
