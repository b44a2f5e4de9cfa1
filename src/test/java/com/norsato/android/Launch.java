/*
 * Runs FrameActivity under Robolectric with its inputs taken from JVM system properties: "image"
 * for the picture path, "maxSize" for MAX_SIZE, "position" for an optional start position, and
 * "shot" for the output file. It builds the intent, brings the activity to visible and drains the
 * main looper so that posted layout work is done. It then draws the whole decor view into an
 * ARGB_8888 bitmap the size of the window.
 */
package com.norsato.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.norsato.android.framelibrary.FrameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program under Robolectric: FrameActivity with the extras its caller gives, then
 * writes a PNG screenshot of the window and prints its path. See README.md.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {
    @Test
    public void launch() throws Exception {
        String image = System.getProperty("image", "");
        // An empty or missing "image" property falls back to a generated 800x600 picture, red on
        // its left half and blue on its right.
        if (image.isEmpty()) image = TestSupport.writePicture(800, 600);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameActivity.class)
                .putExtra("selectedImagePath", new File(image).getAbsolutePath())
                .putExtra("MAX_SIZE", Integer.getInteger("maxSize", 1280));
        // The extra is added only when the property is present, so by default the activity uses
        // its own starting position.
        if (System.getProperty("position") != null) {
            intent.putExtra("selected_position", Integer.getInteger("position"));
        }
        FrameActivity activity = Robolectric.buildActivity(FrameActivity.class, intent).setup().visible().get();
        // The paused main looper runs posted tasks only when drained, so the window is not final
        // before this call.
        TestSupport.idle();
        View window = activity.getWindow().getDecorView();
        // The decor view's laid-out size sets the bitmap size, so the image covers the full
        // window, including any system bars the window draws.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        File out = new File(System.getProperty("shot", "target/screenshot.png")).getAbsoluteFile();
        // Creates the parent folder, such as target/ for the default path, because
        // FileOutputStream does not create directories.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out);
    }
}
