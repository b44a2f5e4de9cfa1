package com.norsato.android.common;

import android.content.Context;

/**
 * The purchase state. The app's store connection sets it; until then the user has not paid.
 */
public class AdSettings {
    static boolean premium;

    public static boolean isPremium(Context context) {
        return premium;
    }

    public static void setPremium(boolean paid) {
        premium = paid;
    }
}
