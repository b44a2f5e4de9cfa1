/*
 * Connects the fragment's six view fields to views in its inflated layout, looked up by id through
 * ButterKnife's required-view helpers, and sets those fields back to null on unbind. The
 * constructor does the assigning, and unbind keeps no reference to the fragment afterwards.
 */
package com.norsato.android.stickerlibrary;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import beauty.plus.rainbow.live.camera.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class StickerGalleryFragment_ViewBinding implements Unbinder {
  private StickerGalleryFragment fragment;

  /**
   * Each lookup uses the source view passed by ButterKnife.bind, which in the fragment is the
   * freshly inflated layout.
   */
  public StickerGalleryFragment_ViewBinding(StickerGalleryFragment fragment, View source) {
    this.fragment = fragment;
    fragment.drawerLayout = Utils.findRequiredViewAsType(source, R.id.layout_gallery_fragment_drawer, "field 'drawerLayout'", DrawerLayout.class);
    fragment.headerText = Utils.findRequiredViewAsType(source, R.id.textView_header, "field 'headerText'", TextView.class);
    fragment.navList = Utils.findRequiredViewAsType(source, R.id.sticker_nav_drawer, "field 'navList'", ListView.class);
    fragment.progressBar = Utils.findRequiredView(source, R.id.progress_download, "field 'progressBar'");
    fragment.toggleButton = Utils.findRequiredViewAsType(source, R.id.toggle_button, "field 'toggleButton'", ImageView.class);
    fragment.mLlBackground = Utils.findRequiredViewAsType(source, R.id.grid_content_layout, "field 'mLlBackground'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    StickerGalleryFragment target = this.fragment;
    // A second unbind finds the reference already null and throws instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    // After this, fragment code that touches these fields without a null check will fail.
    target.drawerLayout = null;
    target.headerText = null;
    target.navList = null;
    target.progressBar = null;
    target.toggleButton = null;
    target.mLlBackground = null;
  }
}
