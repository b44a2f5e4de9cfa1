package com.norsato.android.stickerlibrary;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows the sticker gallery over the editor and puts the picked stickers on the photo.
 */
public class StickerManager {
    static final String TAG = "STICKER_GALLERY";
    Activity activity;
    FrameLayout container;
    StickerGalleryFragment gallery;

    /** Shows the gallery in containerId, adding it the first time; picks land in container. */
    public void open(Activity activity, FrameLayout container, int containerId) {
        this.activity = activity;
        this.container = container;
        gallery = (StickerGalleryFragment) activity.getFragmentManager().findFragmentByTag(TAG);
        if (gallery == null) {
            gallery = new StickerGalleryFragment();
            activity.getFragmentManager().beginTransaction().add(containerId, gallery, TAG).commitAllowingStateLoss();
        } else {
            activity.getFragmentManager().beginTransaction().show(gallery).commitAllowingStateLoss();
        }
        gallery.setSelectionCallback(new SelectionCallback());
        // Stickers already on the photo count towards the limit.
        int count = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof StickerView) {
                count++;
            }
        }
        gallery.setBaseCount(count);
    }

    /** Closes a shown gallery; false when there is none to close. */
    public boolean handleBack() {
        if (gallery == null || !gallery.isVisible()) {
            return false;
        }
        activity.getFragmentManager().beginTransaction().hide(gallery).commitAllowingStateLoss();
        return true;
    }

    /** Reconnects a gallery that survived the activity's recreation. */
    public void restore(Activity activity, FrameLayout container) {
        this.activity = activity;
        this.container = container;
        gallery = (StickerGalleryFragment) activity.getFragmentManager().findFragmentByTag(TAG);
        if (gallery != null) {
            gallery.setSelectionCallback(new SelectionCallback());
        }
    }

    class SelectionCallback implements StickerGalleryFragment.StickerSelectionCallback {
        /** The gallery has cleared the picks: redraw its marks and counter to match. */
        @Override
        public void clearSelection() {
            gallery.gridAdapter.notifyDataSetChanged();
            gallery.setBaseCount(gallery.baseCount);
        }

        /** Each sticker is added centred in the container, then the gallery closes. */
        @Override
        public void applySelection(Sticker[] stickers) {
            for (Sticker sticker : stickers) {
                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), sticker.resId);
                StickerView view = new StickerView(activity, bitmap, (container.getWidth() - bitmap.getWidth()) / 2f, (container.getHeight() - bitmap.getHeight()) / 2f);
                container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            activity.getFragmentManager().beginTransaction().hide(gallery).commitAllowingStateLoss();
        }
    }
}
