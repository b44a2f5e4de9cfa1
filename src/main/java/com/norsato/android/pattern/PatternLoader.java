/*
 * Builds the ordered lists of pattern entries that the pattern picker shows, mixing built-in
 * drawable resources with image files downloaded into per-pattern folders on disk. loadPatterns
 * puts two fixed entries first, then the downloaded pattern icons found by addPatternFiles, then
 * the six built-in group icons. loadPatternsFromDir takes the path of one file and returns the
 * other images in the same folder. The on-disk layout comes from PatternDetailFragment, which
 * supplies the root directory and the folder sort order.
 */
package com.norsato.android.pattern;

import android.content.Context;

import beauty.plus.rainbow.live.camera.R;

import com.norsato.android.fragment.PatternDetailFragment;
import com.norsato.android.model.PatternItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Index 0 and 1 are the two fixed leading entries; indexes 2 to 7 are the six built-in group icons
 * that loadPatterns appends after any downloaded icons.
 */
public class PatternLoader { public final static int ICON_IDS[] = { R.drawable.no_pattern, R.drawable.color_picker, R.drawable.pattern_icon_g1,
            R.drawable.pattern_icon_g2, R.drawable.pattern_icon_g3, R.drawable.pattern_icon_g4,
            R.drawable.pattern_icon_g5, R.drawable.pattern_icon_g6 };

  /**
   * Each row holds the images of one built-in group, in the same order as ICON_IDS from index 2
   * on, so group icon ICON_IDS[k] pairs with row PATTERN_IDS[k-2]; row 0 has 16 images and the
   * other five have 12.
   */
  public final static int PATTERN_IDS[][] = {
            {R.drawable.pattern_g1_01, R.drawable.pattern_g1_02, R.drawable.pattern_g1_03, R.drawable.pattern_g1_04,
             R.drawable.pattern_g1_05, R.drawable.pattern_g1_06, R.drawable.pattern_g1_07, R.drawable.pattern_g1_08,
             R.drawable.pattern_g1_09, R.drawable.pattern_g1_10, R.drawable.pattern_g1_11, R.drawable.pattern_g1_12,
             R.drawable.pattern_g1_13, R.drawable.pattern_g1_14, R.drawable.pattern_g1_15, R.drawable.pattern_g1_16},
            {R.drawable.pattern_g2_01, R.drawable.pattern_g2_02, R.drawable.pattern_g2_03, R.drawable.pattern_g2_04,
             R.drawable.pattern_g2_05, R.drawable.pattern_g2_06, R.drawable.pattern_g2_07, R.drawable.pattern_g2_08,
             R.drawable.pattern_g2_09, R.drawable.pattern_g2_10, R.drawable.pattern_g2_11, R.drawable.pattern_g2_12},
            {R.drawable.pattern_g3_01, R.drawable.pattern_g3_02, R.drawable.pattern_g3_03, R.drawable.pattern_g3_04,
             R.drawable.pattern_g3_05, R.drawable.pattern_g3_06, R.drawable.pattern_g3_07, R.drawable.pattern_g3_08,
             R.drawable.pattern_g3_09, R.drawable.pattern_g3_10, R.drawable.pattern_g3_11, R.drawable.pattern_g3_12},
            {R.drawable.pattern_g4_01, R.drawable.pattern_g4_02, R.drawable.pattern_g4_03, R.drawable.pattern_g4_04,
             R.drawable.pattern_g4_05, R.drawable.pattern_g4_06, R.drawable.pattern_g4_07, R.drawable.pattern_g4_08,
             R.drawable.pattern_g4_09, R.drawable.pattern_g4_10, R.drawable.pattern_g4_11, R.drawable.pattern_g4_12},
            {R.drawable.pattern_g5_01, R.drawable.pattern_g5_02, R.drawable.pattern_g5_03, R.drawable.pattern_g5_04,
             R.drawable.pattern_g5_05, R.drawable.pattern_g5_06, R.drawable.pattern_g5_07, R.drawable.pattern_g5_08,
             R.drawable.pattern_g5_09, R.drawable.pattern_g5_10, R.drawable.pattern_g5_11, R.drawable.pattern_g5_12},
            {R.drawable.pattern_g6_01, R.drawable.pattern_g6_02, R.drawable.pattern_g6_03, R.drawable.pattern_g6_04,
             R.drawable.pattern_g6_05, R.drawable.pattern_g6_06, R.drawable.pattern_g6_07, R.drawable.pattern_g6_08,
             R.drawable.pattern_g6_09, R.drawable.pattern_g6_10, R.drawable.pattern_g6_11, R.drawable.pattern_g6_12}
 };

    public static  ArrayList<PatternItem> loadPatterns(Context context) {
        ArrayList<PatternItem> patterns = new ArrayList<PatternItem>();
        patterns.add(new PatternItem(ICON_IDS[0]));
        patterns.add(new PatternItem(ICON_IDS[1]));


        // Downloaded icons go between the fixed entries and the built-in groups, so positions 0
        // and 1 keep the same meaning whatever is on disk.
        addPatternFiles(context, patterns, true);

        // With eight icons the loop runs i = 0..5 and adds ICON_IDS[2] through ICON_IDS[7].
        for (int i = 0; i < ICON_IDS.length-2; i++) {

            patterns.add(new PatternItem(ICON_IDS[i+2]));
        }

        return patterns;
    }

    public static ArrayList<PatternItem> loadPatternsFromDir(String path) {
        // Keeps everything up to and including the last separator, so "/x/p1/pattern_icon.png"
        // becomes "/x/p1/", the folder that holds the given file.
        int lastIndex = path.lastIndexOf(File.separator);
        path = path.substring(0, lastIndex + 1);
        ArrayList<PatternItem> patternItems = new ArrayList<PatternItem>();
        File dir = new File(path);
        if (dir.exists()) {
            String[] files = dir.list();
            // A folder with only one entry yields an empty list.
            if (files != null && files.length > 1) {
                for (String file : files) {
                    // Matching is on substrings anywhere in the name, not on the extension, so a
                    // name like "png_notes.txt" passes and any name containing "icon" is dropped.
                    if (!file.contains("icon") && (file.contains("jpg") || file.contains("png"))) {
                        patternItems.add(new PatternItem(path + "/" + file));
                    }
                }
            }
        }
        return patternItems;
    }

    // icon: true adds only the downloaded pattern icons, false only the pattern images
    static void addPatternFiles(Context context,  ArrayList<PatternItem> patterns, boolean icon) {
        // Each child of this root is expected to be one downloaded pattern folder.
        File patternDir = PatternDetailFragment.getPatternDirectory(context, "");
        File[] fs = patternDir.listFiles();
        if (fs != null && fs.length > 0) {
            // Sorting first fixes the order in which folders contribute entries, so list positions
            // stay stable between calls.
            PatternDetailFragment.sortFiles(fs);
            for (int i = 0; i < fs.length; i++) {
                // list() returns null for plain files, so only subfolders are read; folders with
                // fewer than two entries are skipped.
                String[] files = fs[i].list();
                if (files != null && files.length > 1) {
                    for (String file : files) {

                        if (icon) {
                            if (file.contains("pattern_icon")) {
                            	patterns.add(new PatternItem(fs[i].getAbsolutePath() + "/" + file));
                            }
                        } else {
                            if (!file.contains("pattern_icon")) {
                            	patterns.add(new PatternItem(fs[i].getAbsolutePath() + "/" + file));
                            }
                        }
                    }
                }
            }
        }
    }
}
