/*
 * Gives grid cells that each show the item text in one typeface. The typefaces are loaded from the
 * given paths in the constructor. Paths whose load returns null are skipped, so positions can
 * shift relative to the input array.
 */
package com.norsato.android.canvas;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import beauty.plus.rainbow.live.camera.R;

import java.util.ArrayList;

public class TypefaceAdapter extends ArrayAdapter<ClipData.Item> {

    ArrayList<Typeface> typefaces = new ArrayList<>();
    int layoutResId;
    Context context;

    public TypefaceAdapter(Context context, int layoutResId, String[] typefacePaths)
    {
        super(context, layoutResId);
        this.layoutResId = layoutResId;
        this.context = context;

        for(String typefacePath: typefacePaths) {
            Typeface typeface = TypefaceLoader.loadTypeface(context, typefacePath);
            if (typeface != null) typefaces.add(typeface);
        }
    }

    @Override
    public int getCount() {
        return typefaces.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused, and only its typeface is replaced.
        if(convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_row_gridview, parent, false);
        }

        TextView textView = convertView.findViewById(R.id.item_text);
        textView.setTypeface(typefaces.get(position));

        return convertView;
    }
}
