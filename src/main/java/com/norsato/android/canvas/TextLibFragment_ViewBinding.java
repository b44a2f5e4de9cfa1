/*
 * Binds the views of a TextLibFragment layout to the fragment's fields by id, and clears them
 * again. The constructor looks up each view in the given root and assigns it. unbind nulls every
 * field and drops the target. Each binding instance can be unbound only once.
 */
package com.norsato.android.canvas;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import beauty.plus.rainbow.live.camera.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norsato.android.widget.CustomEditText;

public class TextLibFragment_ViewBinding implements Unbinder {
    private TextLibFragment target;

    public TextLibFragment_ViewBinding(TextLibFragment target, View source) {
        this.target = target;

        // Butter Knife's findRequiredViewAsType throws if the id is missing or the view has the
        // wrong type; the quoted field name is used in that error.
        target.buttonAlign = Utils.findRequiredViewAsType(source, R.id.text_lib_align, "field 'buttonAlign'", ImageView.class);
        target.buttonBgColor = Utils.findRequiredViewAsType(source, R.id.text_lib_bg_color, "field 'buttonBgColor'", ImageView.class);
        target.buttonColor = Utils.findRequiredViewAsType(source, R.id.text_lib_color, "field 'buttonColor'", ImageView.class);
        target.buttonFont = Utils.findRequiredViewAsType(source, R.id.text_lib_font, "field 'buttonFont'", ImageView.class);
        target.buttonKeyboard = Utils.findRequiredViewAsType(source, R.id.text_lib_keyboard, "field 'buttonKeyboard'", ImageView.class);
        target.buttonOk = Utils.findRequiredViewAsType(source, R.id.text_lib_ok, "field 'buttonOk'", ImageView.class);
        // This field and gridViewColorContainer are bound as plain Views, so their type is not
        // checked.
        target.containerBgColor = Utils.findRequiredView(source, R.id.gridViewBackgroundColorContainer, "field 'containerBgColor'");
        target.editText = Utils.findRequiredViewAsType(source, R.id.text_lib_edittext, "field 'editText'", CustomEditText.class);
        target.gridViewBgColors = Utils.findRequiredViewAsType(source, R.id.gridViewBackgroundColor, "field 'gridViewBgColors'", GridView.class);
        target.gridViewColorContainer = Utils.findRequiredView(source, R.id.gridViewColorContainer, "field 'gridViewColorContainer'");
        target.gridViewColors = Utils.findRequiredViewAsType(source, R.id.gridViewColor, "field 'gridViewColors'", GridView.class);
        target.gridViewFont = Utils.findRequiredViewAsType(source, R.id.gridview_font, "field 'gridViewFont'", GridView.class);    }

    @Override
    public void unbind() {
        TextLibFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields, so a second unbind hits the exception above.
        this.target = null;

        // Nulling the fields stops the fragment from holding views after its layout is gone.
        target.buttonAlign = null;
        target.buttonBgColor = null;
        target.buttonColor = null;
        target.buttonFont = null;
        target.buttonKeyboard = null;
        target.buttonOk = null;
        target.containerBgColor = null;
        target.editText = null;
        target.gridViewBgColors = null;
        target.gridViewColorContainer = null;
        target.gridViewColors = null;
        target.gridViewFont = null;
    }
}
