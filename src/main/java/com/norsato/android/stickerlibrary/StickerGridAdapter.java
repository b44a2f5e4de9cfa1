/*
 * Feeds a GridView with one cell per Sticker of the current array. getView reuses or inflates a
 * cell, makes it square to the grid's column width, and sets the sticker image and its selection
 * mark. The adapter keeps no selection state of its own and reads each Sticker's selected field on
 * every bind, so callers change that field and then call notifyDataSetChanged to redraw.
 */
package com.norsato.android.stickerlibrary;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import beauty.plus.rainbow.live.camera.R;

/**
 * The stickers of one group; a cell's mark shows while its sticker is selected.
 */
public class StickerGridAdapter extends BaseAdapter {
    Context context;
    public Sticker[] stickers;
    GridView gridView;

    public StickerGridAdapter(Context context, Sticker[] stickers, GridView gridView) {
        this.context = context;
        this.stickers = stickers;
        this.gridView = gridView;
    }

    /**
     * Replaces the array without telling the grid; the caller must call notifyDataSetChanged for
     * the new stickers to show.
     */
    public void setStickers(Sticker[] stickers) {
        this.stickers = stickers;
    }

    @Override
    public int getCount() {
        return stickers.length;
    }

    @Override
    public Object getItem(int position) {
        return stickers[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The context must be an Activity, since its layout inflater is used; any other
            // Context throws ClassCastException here.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_sticker_grid, parent, false);
        }
        // Square cells, once the grid knows its column width.
        int side = gridView.getColumnWidth();
        // Before the grid's first layout the column width can be 0, so the cell keeps its layout's
        // own size until a later bind.
        if (side > 0) {
            convertView.setLayoutParams(new AbsListView.LayoutParams(side, side));
        }
        ((ImageView) convertView.findViewById(R.id.image_view_item_sticker)).setImageResource(stickers[position].resId);
        // Only the value 1 shows the mark; INVISIBLE hides it but keeps its space, so the cell
        // does not change size.
        convertView.findViewById(R.id.image_view_item_selected).setVisibility(stickers[position].selected == 1 ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
