/*
 * Robolectric tests of the pattern list, the bitmap load task and the storage path. Pattern
 * folders are built from empty files, so only names and folder layout decide what PatternLoader
 * returns. The load helper runs a BitmapLoadTask on the calling thread, so its result is on the
 * ImageView when the helper returns.
 */
package com.norsato.android.pattern;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.norsato.android.TestSupport;
import com.norsato.android.bitmap.BitmapLoadTask;
import com.norsato.android.fragment.PatternDetailFragment;
import com.norsato.android.gallery.ImageSource;
import com.norsato.android.model.PatternItem;
import com.norsato.android.storage.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import beauty.plus.rainbow.live.camera.R;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LoadersTest {
    final Context context = RuntimeEnvironment.getApplication();

    static File group(File root, String name, String... files) throws Exception {
        // mkdirs creates missing parents, and each file is created empty, which is enough where
        // only names matter but cannot be decoded as an image.
        File dir = new File(root, name);
        dir.mkdirs();
        for (String file : files) new File(dir, file).createNewFile();
        return dir;
    }

    @Test
    public void patternsPutDownloadedIconsBetweenFixedAndBuiltIn() throws Exception {
        File root = PatternDetailFragment.getPatternDirectory(context, "");
        group(root, "b", "pattern_icon.png", "b1.png");
        File a = group(root, "a", "pattern_icon.png", "a1.png", "a2.jpg", "notes.txt");
        group(root, "c", "pattern_icon.png"); // a single entry: skipped
        // A loose image at the root is not a group, so it adds no item.
        new File(root, "plain.png").createNewFile();
        List<PatternItem> items = PatternLoader.loadPatterns(context);
        // Two fixed entries, the two folders a and b, and six built-in icons g1 to g6 at positions
        // 4 to 9.
        assertEquals(10, items.size());
        assertEquals(R.drawable.color_picker, items.get(1).resId);
        // Folder a comes before b even though b was created first, so the order does not follow
        // creation.
        assertEquals(a.getPath() + "/pattern_icon.png", items.get(2).path);
        assertTrue(items.get(3).path.endsWith("/b/pattern_icon.png"));
        assertEquals(R.drawable.pattern_icon_g1, items.get(4).resId);
        assertEquals(R.drawable.pattern_icon_g6, items.get(9).resId);
        // The images beside a1.png, without the icon or other files.
        assertEquals(2, PatternLoader.loadPatternsFromDir(new File(a, "a1.png").getPath()).size());
    }

    static BitmapLoadTask load(ImageView view, ImageSource source, long id) {
        BitmapLoadTask task = new BitmapLoadTask(view.getContext(), view, source, true, 10);
        // The TaskDrawable links the view to its task, which is what cancelPotentialWork later
        // reads.
        view.setImageDrawable(new BitmapLoadTask.TaskDrawable(view.getResources(), null, task));
        // Runnable::run executes the task's background work at once on this thread, and the id is
        // the task's parameter.
        task.executeOnExecutor(Runnable::run, id);
        TestSupport.idle();
        return task;
    }

    @Test
    public void bitmapTaskShowsThumbnailOrFullSize() throws Exception {
        String picture = TestSupport.writePicture(40, 20);
        ImageView view = new ImageView(context);
        load(view, new ImageSource(picture, picture), 1);
        // With the second source path set, the result is scaled to the 10 pixels passed to the
        // task; with it null, the full 40-pixel width is kept.
        assertEquals(10, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        load(view, new ImageSource(picture, null), 2);
        assertEquals(40, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void failedLoadToastsAndKeepsTask() throws Exception {
        // bad.png is an empty file, so decoding it fails.
        File bad = group(context.getCacheDir(), "x", "bad.png");
        ImageView view = new ImageView(context);
        BitmapLoadTask task = load(view, new ImageSource(new File(bad, "bad.png").getPath(), null), 7);
        assertEquals(context.getString(R.string.bp_exception_load_bitmap), ShadowToast.getTextOfLatestToast());
        // Asking again for the same id 7 keeps the running task and returns false.
        assertFalse(BitmapLoadTask.cancelPotentialWork(7, view));
        // A different id cancels the view's existing task and returns true.
        assertTrue(BitmapLoadTask.cancelPotentialWork(8, view));
        assertTrue(task.isCancelled());
    }

    @Test
    public void storagePathAppendsDirectory() {
        assertEquals(Environment.getExternalStorageDirectory() + "/PhotoFrame/", StorageUtils.getStoragePath(context));
    }
}
