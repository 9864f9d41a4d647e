/*
 * A static one-call entry point. RecyclerView forwards smoothScrollToPosition to its layout
 * manager, so where the scroll ends depends on that manager.
 */
package cn.alvarel.alvarel2cv3.widget.smoothscroll;

import android.support.v7.widget.RecyclerView;

/**
 * Scrolls a list to an item through its layout manager, so a ScrollLinearLayoutManager places
 * the item by its snap type.
 */
public class ScrollHelper {

    public static void scrollToPosition(RecyclerView recyclerView, int position) {
        recyclerView.smoothScrollToPosition(position);
    }
}
