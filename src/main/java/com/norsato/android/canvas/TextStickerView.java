/*
 * One text item in the item container. Its bounds and drawing both lay the text out again through
 * TextManager.layout at the screen width it was given, so they match each other and follow any
 * change in the data.
 */
package com.norsato.android.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.StaticLayout;

import com.norsato.android.widget.DecorateView;

/**
 * One text item on the photo, drawn by TextManager.drawText and moved by touch like a sticker.
 */
public class TextStickerView extends DecorateView {
    /**
     * The same object TextManager.save collects, so saving reads whatever this view holds.
     */
    TextData data;
    /**
     * Sets the text size through the layout: a width of 1080 gives 108.
     */
    int screenWidth;

    public TextStickerView(Context context, TextData data, int screenWidth) {
        super(context);
        this.data = data;
        this.screenWidth = screenWidth;
    }

    public TextData getTextData() {
        return data;
    }

    @Override
    public CanvasItemData getData() {
        return data;
    }

    @Override
    protected RectF getItemBounds() {
        // The box is the laid-out text's size, starting at the item's own origin.
        StaticLayout layout = TextManager.layout(data, screenWidth);
        return new RectF(0, 0, layout.getWidth(), layout.getHeight());
    }

    @Override
    protected void drawItem(Canvas canvas) {
        TextManager.drawText(canvas, data, screenWidth);
    }
}
