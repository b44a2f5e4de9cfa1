/*
 * Shared helpers for the Robolectric tests in this document. They write a synthetic two-colour
 * picture, start FrameActivity on it with MAX_SIZE 600, press save-and-exit and read back the
 * saved path, and drain the main looper. Tests chain them in order: writePicture gives the path
 * that startFrame opens, and saveAndExit reads the started activity's extras. idle follows clicks
 * because the paused main looper runs posted work only when asked.
 */
package com.norsato.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import beauty.plus.rainbow.live.camera.R;

import com.norsato.android.framelibrary.FrameActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

public class TestSupport {
    /** A PNG of w x h, its left half red and its right half blue; returns its path. */
    public static String writePicture(int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The whole canvas is filled blue first; then the clip limits the red fill to the left
        // half. For w = 200, columns 0–99 are red and 100–199 are blue. For an odd w such as 201,
        // red still ends at column 99.
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(0, 0, w / 2, h);
        canvas.drawColor(Color.RED);
        // createTempFile gives each call its own name in the app's cache directory, so repeated
        // calls never overwrite an earlier picture.
        File file = File.createTempFile("picture", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    public static FrameActivity startFrame(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameActivity.class)
                .putExtra("selectedImagePath", path).putExtra("MAX_SIZE", 600);
        FrameActivity activity = Robolectric.buildActivity(FrameActivity.class, intent).setup().get();
        // Drains any work the activity posted during setup, such as loading the picture, before it
        // is returned.
        idle();
        return activity;
    }

    /** Presses save and exit with saves run at once; the saved file's path, or null when none. */
    public static String saveAndExit(FrameActivity activity) {
        // Replaces the AsyncTask executor so the save runs at once on the calling thread. The
        // override stays in effect for the rest of the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity.findViewById(R.id.button_save_pip_image).performClick();
        idle();
        // A successful save starts another activity with an "imagePath" extra. When nothing was
        // started, for example because the storage permission is missing, this returns null.
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getStringExtra("imagePath");
    }

    public static void idle() {
        // Runs every task currently due on the main looper without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
