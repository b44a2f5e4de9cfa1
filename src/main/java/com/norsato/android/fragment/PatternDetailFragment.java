package com.norsato.android.fragment;

import android.content.Context;

import java.io.File;
import java.util.Arrays;

/**
 * The pattern-folder helpers of the pattern detail screen: each downloaded pattern group is a
 * folder under the app's "patterns" folder.
 */
public class PatternDetailFragment {

    /** The folder of the group with this name; "" gives the folder that holds all groups. */
    public static File getPatternDirectory(Context context, String name) {
        return new File(new File(context.getFilesDir(), "patterns"), name);
    }

    /** Sorts by name, so groups keep one order whatever the file system lists first. */
    public static void sortFiles(File[] files) {
        Arrays.sort(files);
    }
}
