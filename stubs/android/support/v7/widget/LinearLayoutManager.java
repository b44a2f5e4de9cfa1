package android.support.v7.widget;

import android.content.Context;

/** Stand-in for the support library's LinearLayoutManager; the list stand-in is horizontal. */
public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    }
}
