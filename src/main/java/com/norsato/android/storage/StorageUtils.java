/*
 * Builds a storage path by appending the directory string resource to the external storage root.
 */
package com.norsato.android.storage;

import android.content.Context;
import android.os.Environment;

import beauty.plus.rainbow.live.camera.R;

public class StorageUtils {
    public static String getStoragePath(Context context) {
        return Environment.getExternalStorageDirectory().toString() + context.getString(R.string.directory);
    }
}
