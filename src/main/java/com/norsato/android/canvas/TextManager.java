package com.norsato.android.canvas;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Opens the text panel, turns each finished text into a TextStickerView in the item container,
 * and keeps those items across recreation.
 */
public class TextManager {
    static final String TAG = "TEXT_FRAGMENT";
    static final String KEY = "text_items";
    static final Layout.Alignment[] ALIGNS = {Layout.Alignment.ALIGN_NORMAL, Layout.Alignment.ALIGN_CENTER, Layout.Alignment.ALIGN_OPPOSITE};

    /** Shows the text panel in the view with containerId, unless it is open already. */
    public void open(Activity activity, FrameLayout container, int containerId) {
        if (activity.getFragmentManager().findFragmentByTag(TAG) != null) return;
        TextLibFragment fragment = new TextLibFragment();
        listen(activity, fragment, container);
        activity.getFragmentManager().beginTransaction().add(containerId, fragment, TAG).commitAllowingStateLoss();
    }

    /** OK adds the text, centred in the container, and closes the panel. */
    void listen(final Activity activity, TextLibFragment fragment, final FrameLayout container) {
        fragment.listener = data -> {
            if (!data.isEmpty()) {
                int width = screenWidth(activity);
                StaticLayout layout = layout(data, width);
                data.getMatrix().setTranslate((container.getWidth() - layout.getWidth()) / 2f,
                        (container.getHeight() - layout.getHeight()) / 2f);
                container.addView(new TextStickerView(activity, data, width));
            }
            dismiss(activity);
        };
    }

    /** Closes an open grid of the panel. */
    public boolean handleBack(Activity activity) {
        TextLibFragment fragment = (TextLibFragment) activity.getFragmentManager().findFragmentByTag(TAG);
        return fragment != null && fragment.handleBack();
    }

    /** Closes the panel. */
    public boolean dismiss(Activity activity) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(TAG);
        if (fragment == null) return false;
        activity.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        return true;
    }

    public static boolean hasItems(FrameLayout container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof TextStickerView) return true;
        }
        return false;
    }

    /** Writes the container's text items under key (null for the default key). */
    public void save(Bundle outState, FrameLayout container, String key) {
        ArrayList<TextData> items = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof TextStickerView) items.add(((TextStickerView) child).getTextData());
        }
        outState.putSerializable(key != null ? key : KEY, items);
    }

    /** Puts the text items saved under key (null for the default key) back into the container. */
    @SuppressWarnings("unchecked")
    public void restore(Activity activity, Bundle state, FrameLayout container, int containerId, String key) {
        ArrayList<TextData> items = (ArrayList<TextData>) state.getSerializable(key != null ? key : KEY);
        if (items == null) return;
        for (TextData data : items) {
            data.typeface = TypefaceLoader.loadTypeface(activity, data.fontPath);
            container.addView(new TextStickerView(activity, data, screenWidth(activity)));
        }
    }

    /**
     * Connects a text panel that survived recreation to this activity's container. The framework
     * has already put it back in containerId.
     */
    public void reattach(Activity activity, FrameLayout container, int containerId) {
        TextLibFragment fragment = (TextLibFragment) activity.getFragmentManager().findFragmentByTag(TAG);
        if (fragment != null) listen(activity, fragment, container);
    }

    static int screenWidth(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size.x;
    }

    /** The text laid out at a size relative to the screen, as wide as its longest line. */
    static StaticLayout layout(TextData data, int screenWidth) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(screenWidth / 10f);
        paint.setColor(data.textColor);
        paint.setTypeface(data.typeface);
        int width = (int) Math.ceil(Math.min(StaticLayout.getDesiredWidth(data.message, paint), screenWidth));
        return new StaticLayout(data.message, paint, width, ALIGNS[data.align], 1f, 0f, false);
    }

    /** Draws one item in its own coordinates: the background box, then the text. */
    public static void drawText(Canvas canvas, TextData data, int screenWidth) {
        if (data.isEmpty()) return;
        StaticLayout layout = layout(data, screenWidth);
        Paint background = new Paint();
        background.setColor(data.backgroundColor);
        canvas.drawRect(0, 0, layout.getWidth(), layout.getHeight(), background);
        layout.draw(canvas);
    }
}
