/*
 * Looks up each bound view in source by id and stores it in its field on target, failing when a
 * view is missing or of the wrong type; unbind clears them.
 */
package com.norsato.android.framelibrary;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import beauty.plus.rainbow.live.camera.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Butter Knife binding for FrameActivity's five bound views, looked up in the content view.
 */
public class FrameActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which marks the bindings as cleared.
     */
    private FrameActivity target;

    public FrameActivity_ViewBinding(FrameActivity target, View source) {
        this.target = target;

        // The string names the field in the error thrown when the view is missing or of the wrong
        // type.
        target.mainLayout = Utils.findRequiredViewAsType(source, R.id.rlt_pip_main, "field 'mainLayout'", RelativeLayout.class);
        target.viewFlipper = Utils.findRequiredViewAsType(source, R.id.view_flipper, "field 'viewFlipper'", ViewFlipper.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rcv_ftm_frame, "field 'mRecyclerView'", RecyclerView.class);
        target.blurText = Utils.findRequiredViewAsType(source, R.id.txt_pip_blur_radius, "field 'blurText'", TextView.class);
        target.textAndStickerViewContainer = Utils.findRequiredViewAsType(source, R.id.sticker_view_container, "field 'textAndStickerViewContainer'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        FrameActivity target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Drops the activity's references to its views.
        target.mainLayout = null;
        target.viewFlipper = null;
        target.mRecyclerView = null;
        target.blurText = null;
        target.textAndStickerViewContainer = null;
    }
}
