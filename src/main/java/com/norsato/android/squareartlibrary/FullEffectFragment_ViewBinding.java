/*
 * Connects the three views that FullEffectFragment uses to its fields and clears them again
 * afterwards.
 */
package com.norsato.android.squareartlibrary;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import beauty.plus.rainbow.live.camera.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FullEffectFragment_ViewBinding implements Unbinder {
  private FullEffectFragment target;

  public FullEffectFragment_ViewBinding(FullEffectFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the inflated layout, and the quoted field name
    // appears in that error.
    target.header = Utils.findRequiredView(source, R.id.full_fragment_apply_filter_header, "field 'header'");
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView1, "field 'imageView'", ImageView.class);
    target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.txt_fragment_effect_title, "field 'mTxtTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    FullEffectFragment target = this.target;
    // Clearing target before the fields makes a second unbind fail here instead of nulling the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from keeping references to views of a layout it no
    // longer shows.
    target.header = null;
    target.imageView = null;
    target.mTxtTitle = null;
  }
}
