/*
 * Feeds a fixed NavItem array to a list, with one row per item showing its title, icon and, when
 * flagged, a badge. Rows are recycled through a holder stored in each view's tag, so findViewById
 * runs only when a row is first inflated.
 */
package com.norsato.android.stickerlibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import beauty.plus.rainbow.live.camera.R;

public class StickerNavAdapter extends BaseAdapter {
    NavItem[] navItems;
    Context context;

    /**
     * context must be an Activity, because getView casts it to get a layout inflater. The array is
     * stored as given and not copied.
     */
    public StickerNavAdapter(Context context, NavItem[] items) {
        this.context = context;
        this.navItems = items;
    }

    @Override
    public int getCount() {
        // A ListView that adds a header, as the gallery fragment does, shows one more row than
        // this count, and its click positions are shifted by one.
        return navItems.length;
    }

    @Override
    public Object getItem(int position) {
        return navItems[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavItemHolder holder = null;
        // A new row is inflated and its three child views are cached in the holder. A recycled row
        // reuses the holder from its tag.
        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_sticker_nav_list, parent, false);

            holder = new NavItemHolder();
            holder.label = convertView.findViewById(R.id.nav_list_text);
            holder.icon = convertView.findViewById(R.id.nav_list_image);
            holder.badge = convertView.findViewById(R.id.nav_list_new_badge);
            convertView.setTag(holder);
        } else {
            holder = (NavItemHolder) convertView.getTag();
        }
        holder.label.setText(navItems[position].title);
        holder.icon.setImageResource(navItems[position].iconRes);
        if ("RainbowLiveCamera".equals("FontStudioOverlay") && position == 0) {
            holder.icon.setColorFilter(ContextCompat.getColor(context, R.color.black_30), PorterDuff.Mode.MULTIPLY);
        }
        // Both branches set the visibility, because a recycled row may still show the badge from
        // the item it held before.
        if (navItems[position].showBadge) {
            holder.badge.setVisibility(View.VISIBLE);
        } else {
            holder.badge.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Caches the row's child views so recycled rows skip the lookups.
     */
    static class NavItemHolder {
        TextView label;
        ImageView icon;
        ImageView badge;
    }
}
