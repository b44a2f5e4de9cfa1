package com.norsato.android.catalog;

import android.content.Context;

import com.norsato.android.stickerlibrary.NavItem;

/**
 * The app's own sticker groups, listed before the fixed ones. This app has none.
 */
public class StickerCatalog {
    /** Drawable ids, one row a group; null when there are no groups. */
    public static int[][] groupIds() {
        return null;
    }

    /** Nav entries, one a group; null when there are no groups. */
    public static NavItem[] navItems(Context context) {
        return null;
    }
}
