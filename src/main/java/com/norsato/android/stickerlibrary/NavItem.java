package com.norsato.android.stickerlibrary;

/**
 * One entry of the gallery's nav list.
 */
public class NavItem {
    String title;
    int iconRes;
    int id;
    /** Shows the "new" badge on the entry. */
    boolean showBadge;

    public NavItem(String title, int iconRes, int id) {
        this.title = title;
        this.iconRes = iconRes;
        this.id = id;
    }
}
