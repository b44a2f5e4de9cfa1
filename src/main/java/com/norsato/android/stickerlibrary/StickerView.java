package com.norsato.android.stickerlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.norsato.android.canvas.CanvasItemData;
import com.norsato.android.widget.DecorateView;

/**
 * One sticker on the photo: its bitmap drawn at data.x, data.y under the sticker's matrix, the
 * same way saveToFile draws it into the saved image.
 */
public class StickerView extends DecorateView {
    public Bitmap stickerBitmap;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    StickerData data = new StickerData();

    public StickerView(Context context, Bitmap bitmap, float x, float y) {
        super(context);
        stickerBitmap = bitmap;
        data.x = x;
        data.y = y;
    }

    public StickerData getStickerData() {
        return data;
    }

    @Override
    public CanvasItemData getData() {
        return data;
    }

    @Override
    protected RectF getItemBounds() {
        return new RectF(data.x, data.y, data.x + stickerBitmap.getWidth(), data.y + stickerBitmap.getHeight());
    }

    @Override
    protected void drawItem(Canvas canvas) {
        canvas.drawBitmap(stickerBitmap, data.x, data.y, paint);
    }
}
