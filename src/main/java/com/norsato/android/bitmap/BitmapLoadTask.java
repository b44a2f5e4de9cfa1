/*
 * Loads a bitmap from an ImageSource off the main thread and puts it into an ImageView. The view's
 * current drawable may be a TaskDrawable that weakly points back to the task loading for it.
 * cancelPotentialWork reads that drawable to cancel an older load, or to report that the same id
 * is already loading. On completion the bitmap is set only if the view's attached task is still
 * this one, so a reused view does not show a stale image.
 */
package com.norsato.android.bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.Toast;

import beauty.plus.rainbow.live.camera.R;

import com.norsato.android.common.BaseTask;
import com.norsato.android.gallery.ImageSource;

import java.lang.ref.WeakReference;

public class BitmapLoadTask extends BaseTask<Long, Void, Bitmap> {

    private final WeakReference<ImageView> imageViewRef;
    private boolean useThumbnail;
    private ImageSource source;
    private Context context;
    /**
     * Stays 0 until doInBackground runs; cancelPotentialWork never treats 0 as a match.
     */
    private long taskId = 0;

    private int size;

    public BitmapLoadTask(Context context, ImageView imageView, ImageSource source, boolean useThumbnail, int size) {
        this.imageViewRef = new WeakReference<>(imageView);
        this.source = source;
        this.useThumbnail = useThumbnail;
        this.context = context;
        this.size = size;
    }

    private static BitmapLoadTask getAttachedTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof TaskDrawable) {
                return ((TaskDrawable) drawable).getTask();
            }
        }

        return null;
    }

    /**
     * Returns true when the caller should start a new load. For example, an attached task with id
     * 42 and a new id of 42 returns false; a new id of 43 cancels task 42 and returns true. A task
     * that has not started yet (id 0) is always cancelled.
     */
    public static boolean cancelPotentialWork(long newTaskId, ImageView imageView) {
        final BitmapLoadTask attachedTask = getAttachedTask(imageView);

        if (attachedTask == null) {
            return true;
        } else {
            long bitmapTaskId = attachedTask.taskId;
            if (bitmapTaskId != 0 && bitmapTaskId == newTaskId) {
                // The same task is already in progress
                return false;
              }

            attachedTask.cancel(true);
            return true;
        }
    }

    public static class TaskDrawable extends BitmapDrawable {
        private final WeakReference<BitmapLoadTask> taskRef;

        public TaskDrawable(Resources res, Bitmap bitmap, BitmapLoadTask task) {
            super(res, bitmap);
            taskRef = new WeakReference<>(task);
        }

        public BitmapLoadTask getTask() {
            return taskRef.get();
        }
    }

    @Override
    protected Bitmap doInBackground(Long... params) {
        //Save the task id
        taskId = params[0];

        // Takes the scaled load only when thumbnails are asked for and the source has one;
        // otherwise it loads at full size.
        try {
            if (useThumbnail && source.getThumbnail() != null) {
                return source.loadScaled(size);
            }

            return source.loadFullSize();
        } catch (OutOfMemoryError | Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null result from any failure shows a toast.
        if (bitmap == null) {
            Toast.makeText(context, context.getString(R.string.bp_exception_load_bitmap), Toast.LENGTH_SHORT).show();
        }

        if (isCancelled()) {
            bitmap = null;
        }

        if (imageViewRef != null && bitmap != null) {
            if (!bitmap.isRecycled()) {
                final ImageView imageView = imageViewRef.get();
                // The identity check drops the result if the view has since been given another
                // task's drawable.
                if (this == getAttachedTask(imageView) && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }
}
