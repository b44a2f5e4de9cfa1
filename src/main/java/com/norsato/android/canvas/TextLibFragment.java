/*
 * Builds the text panel and keeps one TextData in step with it. Each pick in the font, colour or
 * background grid, and each tap on the align button, writes a field of data and calls showChoices,
 * so the edit field shows the result at once. show switches which grid is visible and puts the
 * keyboard away, and handleBack reuses it to close an open grid. OK copies the typed text into
 * data and hands data to listener. The choices survive recreation through onSaveInstanceState, and
 * the typeface is loaded again on restore.
 */
package com.norsato.android.canvas;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import beauty.plus.rainbow.live.camera.R;

import butterknife.ButterKnife;

import com.norsato.android.widget.CustomEditText;

import java.util.ArrayList;

/**
 * The text panel: the edit field shows each choice of font, colours and alignment as it is made,
 * and OK hands the finished TextData to the listener.
 */
public class TextLibFragment extends Fragment {
    /** The fonts shipped in the app's assets. */
    static final String[] FONTS = {"fonts/DejaVuSans.ttf", "fonts/DejaVuSerif-Bold.ttf", "fonts/DejaVuSansMono.ttf"};
    /**
     * Text colours; a tap at position i in the colour grid picks COLORS[i].
     */
    static final Integer[] COLORS = {Color.WHITE, Color.BLACK, 0xFFE53935, 0xFFFDD835, 0xFF43A047, 0xFF1E88E5, 0xFF8E24AA};
    /** Background colours; the first is none. */
    static final Integer[] BG_COLORS = {Color.TRANSPARENT, Color.WHITE, Color.BLACK, 0xFFE53935, 0xFFFDD835, 0xFF43A047, 0xFF1E88E5, 0xFF8E24AA};
    /**
     * Indexed by data.align, so align must stay in 0..2.
     */
    static final int[] GRAVITY = {Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT};

    ImageView buttonAlign;
    ImageView buttonBgColor;
    ImageView buttonColor;
    ImageView buttonFont;
    ImageView buttonKeyboard;
    ImageView buttonOk;
    View containerBgColor;
    CustomEditText editText;
    GridView gridViewBgColors;
    View gridViewColorContainer;
    GridView gridViewColors;
    GridView gridViewFont;
    /**
     * Starts with the TextData defaults and is replaced by the saved copy after recreation.
     */
    TextData data = new TextData();
    /**
     * OK calls this without a null check, so it has to be set before the panel can be used.
     */
    TextDoneListener listener;
    /**
     * The grid shown last, or null when none is open; handleBack reads it.
     */
    View openGrid;

    interface TextDoneListener {
        void onDone(TextData data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_lib, container, false);
        ButterKnife.bind(this, view);
        final Context context = getActivity();
        if (savedInstanceState != null) {
            // The typeface is transient and comes back null, so the next line loads it again from
            // fontPath.
            data = (TextData) savedInstanceState.getSerializable("data");
            data.typeface = TypefaceLoader.loadTypeface(context, data.fontPath);
        }
        // Only fonts that load, so grid positions match this list (the adapter skips the rest).
        final ArrayList<String> fonts = new ArrayList<>();
        for (String path : FONTS) {
            if (TypefaceLoader.loadTypeface(context, path) != null) fonts.add(path);
        }
        final TypefaceAdapter fontAdapter = new TypefaceAdapter(context, R.layout.item_row_gridview, fonts.toArray(new String[0]));
        gridViewFont.setAdapter(fontAdapter);
        gridViewFont.setOnItemClickListener((parent, v, position, id) -> {
            // Position indexes both fonts and the adapter's typefaces, which line up because only
            // fonts that load were listed.
            data.fontPath = fonts.get(position);
            data.typeface = fontAdapter.typefaces.get(position);
            showChoices();
        });
        gridViewColors.setAdapter(colorAdapter(context, COLORS));
        gridViewColors.setOnItemClickListener((parent, v, position, id) -> {
            data.textColor = COLORS[position];
            showChoices();
        });
        gridViewBgColors.setAdapter(colorAdapter(context, BG_COLORS));
        gridViewBgColors.setOnItemClickListener((parent, v, position, id) -> {
            data.backgroundColor = BG_COLORS[position];
            showChoices();
        });
        buttonFont.setOnClickListener(v -> show(gridViewFont));
        buttonColor.setOnClickListener(v -> show(gridViewColorContainer));
        buttonBgColor.setOnClickListener(v -> show(containerBgColor));
        buttonKeyboard.setOnClickListener(v -> {
            // Closes any open grid first; show(null) leaves the keyboard alone, so it can then be
            // shown.
            show(null);
            editText.requestFocus();
            keyboard().showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        });
        buttonAlign.setOnClickListener(v -> {
            // Cycles left, centre, right: with align 2, (2 + 1) % 3 gives 0, back to left.
            data.align = (data.align + 1) % GRAVITY.length;
            showChoices();
        });
        buttonOk.setOnClickListener(v -> {
            // The message is read only here; font, colour and align choices are written to data as
            // they are made.
            data.message = editText.getText().toString();
            listener.onDone(data);
        });
        // Applies the restored or default choices before the first draw.
        showChoices();
        return view;
    }

    /** One cell of the colour, for the colour grids. */
    static ArrayAdapter<Integer> colorAdapter(Context context, Integer[] colors) {
        return new ArrayAdapter<Integer>(context, R.layout.item_text_color, colors) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused, and only its colour is set again.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_text_color, parent, false);
                }
                convertView.setBackgroundColor(getItem(position));
                return convertView;
            }
        };
    }

    void showChoices() {
        editText.setTypeface(data.typeface);
        editText.setTextColor(data.textColor);
        editText.setBackgroundColor(data.backgroundColor);
        // Vertical centring is added to whichever horizontal gravity the align value picks.
        editText.setGravity(GRAVITY[data.align] | Gravity.CENTER_VERTICAL);
    }

    /** Shows one grid (none for null) and puts the keyboard away while a grid is open. */
    void show(View grid) {
        openGrid = grid;
        // Exactly one of the three panels is made visible, or none when grid is null.
        for (View v : new View[]{gridViewFont, gridViewColorContainer, containerBgColor}) {
            v.setVisibility(v == grid ? View.VISIBLE : View.GONE);
        }
        // The keyboard is hidden only when a grid opens, so the grid isn't covered.
        if (grid != null) keyboard().hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /** Back closes an open grid; false when none is open. */
    boolean handleBack() {
        if (openGrid == null) return false;
        show(null);
        return true;
    }

    InputMethodManager keyboard() {
        return (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // TextData writes its matrices itself as float arrays, so they are kept too.
        outState.putSerializable("data", data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The keyboard would otherwise stay up after the panel closes.
        keyboard().hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
