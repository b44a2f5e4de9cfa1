/*
 * Shows the frame list in a RecyclerView, one image per item, and tracks a single selected
 * position. A tap on an item looks up its adapter position and calls selectPosition, which redraws
 * the old and new items and then reports the choice to the listener. Binding derives each item's
 * selected look from that one stored index. The click handler needs onAttachedToRecyclerView to
 * have stored the RecyclerView, and selectPosition needs setListener to have been called first.
 */
package com.norsato.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import beauty.plus.rainbow.live.camera.R;

import com.norsato.android.framelibrary.Frame;

import java.util.ArrayList;

public class FrameAdapter extends RecyclerView.Adapter {

    RecyclerView recyclerView;
    OnFrameSelectedListener listener;

    public interface OnFrameSelectedListener {
        void onFrameSelected(int position, boolean withReset);
    }

    private ArrayList<Frame> frames;

    /**
     * Starts at 0, so the first frame is drawn as selected before any tap; only one index is kept,
     * so at most one item is selected.
     */
    private int selectedPosition = 0;

    public FrameAdapter(ArrayList<Frame> frames) {
        this.frames = frames;
    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createFrameViewHolder(viewGroup, viewType);
    }

    /**
     * Both notifications are needed: the first rebinds the old item as unselected, the second the
     * new one as selected. For example, going from 2 to 5 rebinds item 2 with setSelected(false)
     * and item 5 with true. The listener is called even when the position does not change.
     */
    public void selectPosition(int position, boolean withReset)  {
        notifyItemChanged(selectedPosition);
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
        listener.onFrameSelected(selectedPosition, withReset);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because createFrameViewHolder is the only holder factory and viewType is
        // ignored.
        bindFrame((FrameViewHolder) viewHolder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Stored for the click handler, which needs it to turn a tapped view into an adapter
        // position.
        this.recyclerView = recyclerView;
    }

    public void setListener(OnFrameSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * No per-item flag is stored; the selected state comes only from comparing against
     * selectedPosition.
     */
    public void bindFrame(FrameViewHolder viewHolder, int position) {
        viewHolder.imageView.setImageResource(frames.get(position).imageResId);
        viewHolder.itemView.setSelected(selectedPosition == position);
    }

    public FrameViewHolder createFrameViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_frame_recycler, parent, false);
        return new FrameViewHolder(view);
    }

    public class FrameViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public FrameViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.frame_recycle_image_view);

            // The listener is set once per holder rather than on each bind, so the position is
            // read at tap time instead of being captured.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Relies on onAttachedToRecyclerView having stored the view. The adapter
                    // position is NO_POSITION (-1) while an item is being removed, and such a tap
                    // is ignored.
                    int position = recyclerView.getChildAdapterPosition(view);
                    if (position != RecyclerView.NO_POSITION) selectPosition(position, false);
                }
            });
        }
    }
}
