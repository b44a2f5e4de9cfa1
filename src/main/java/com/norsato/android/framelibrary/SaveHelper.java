package com.norsato.android.framelibrary;

import android.Manifest;
import android.content.pm.PackageManager;

import permissions.dispatcher.PermissionRequest;

/**
 * Saving needs the storage permission: granted, the save starts at once; otherwise it is asked
 * for, and the save waits for the answer.
 */
public class SaveHelper {
    static final int requestStorage = 7;
    static final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    static Integer pendingMode;

    public static void saveImage(final FrameActivity activity, Integer mode) {
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            activity.startSave(mode);
            return;
        }
        pendingMode = mode;
        if (activity.shouldShowRequestPermissionRationale(permission)) {
            activity.showPermissionRationale(new PermissionRequest() {
                @Override
                public void proceed() {
                    activity.requestPermissions(new String[]{permission}, requestStorage);
                }

                @Override
                public void cancel() {
                    pendingMode = null;
                }
            });
        } else {
            activity.requestPermissions(new String[]{permission}, requestStorage);
        }
    }

    /** Starts the pending save once the permission is granted; a refusal drops it. */
    public static void handlePermissionResult(FrameActivity activity, int requestCode, int[] grantResults) {
        if (requestCode != requestStorage || pendingMode == null) return;
        Integer mode = pendingMode;
        pendingMode = null;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            activity.startSave(mode);
        }
    }
}
