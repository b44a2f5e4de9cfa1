package com.norsato.android.data;

import beauty.plus.rainbow.live.camera.R;

import com.norsato.android.framelibrary.Frame;

/**
 * The frames in list order. Entry 0 is "no frame": only its thumbnail and place are read.
 */
public class FrameRepository {
    public static final Frame[] frames = {
            new Frame(R.drawable.frame_none_thumb, 0, 0, 0, 0),
            new Frame(R.drawable.frame_1_thumb, R.drawable.frame_1, R.drawable.frame_1_mask, 30, 30),
            new Frame(R.drawable.frame_2_thumb, R.drawable.frame_2, R.drawable.frame_2_mask, 25, 25),
            new Frame(R.drawable.frame_3_thumb, R.drawable.frame_3, R.drawable.frame_3_mask, 40, 30),
    };
}
