package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Stand-in for the support library's RecyclerView: a horizontal list that creates and binds one
 * holder an item, rebinds an item when told it changed, and scrolls to a position.
 */
public class RecyclerView extends HorizontalScrollView {
    public static final int NO_POSITION = -1;
    final LinearLayout row;
    final ArrayList<ViewHolder> holders = new ArrayList<>();
    Adapter adapter;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
    }

    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        layoutManager.recyclerView = this;
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapter.recyclerView = this;
        adapter.onAttachedToRecyclerView(this);
        rebuild();
    }

    void rebuild() {
        row.removeAllViews();
        holders.clear();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            ViewHolder holder = adapter.onCreateViewHolder(row, 0);
            holders.add(holder);
            row.addView(holder.itemView);
            adapter.onBindViewHolder(holder, position);
        }
    }

    /** The item's position, or -1 for a view that is not an item. */
    public int getChildAdapterPosition(View child) {
        return row.indexOfChild(child);
    }

    public abstract static class Adapter {
        RecyclerView recyclerView;

        public abstract int getItemCount();

        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(ViewHolder holder, int position);

        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }

        /** Rebinds the item on the next pass, as the list does after a change. */
        public final void notifyItemChanged(final int position) {
            if (recyclerView == null) return;
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (position >= 0 && position < recyclerView.holders.size()) {
                        onBindViewHolder(recyclerView.holders.get(position), position);
                    }
                }
            });
        }

        public final void notifyDataSetChanged() {
            if (recyclerView != null) recyclerView.rebuild();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        /** Scrolls to the item at position once the list is laid out. */
        public void scrollToPosition(final int position) {
            final RecyclerView list = recyclerView;
            list.post(new Runnable() {
                @Override
                public void run() {
                    if (position >= 0 && position < list.row.getChildCount()) {
                        list.scrollTo(list.row.getChildAt(position).getLeft(), 0);
                    }
                }
            });
        }
    }
}
