/*
 * Replaces the default smooth scroll with a LinearSmoothScroller whose fit calculation reads
 * snapType when the distance is computed. A snap type set after the scroll is queued still applies
 * once the target view is found.
 */
package cn.alvarel.alvarel2cv3.widget.smoothscroll;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

/**
 * LinearLayoutManager whose smooth scroll brings the target item to the place set by
 * setSnapType (CENTER: the middle of the list). Without a snap type it scrolls as usual.
 */
public class ScrollLinearLayoutManager extends LinearLayoutManager {

    /**
     * Null until setSnapType is called; null falls through to the library's own fitting.
     */
    private SnapType snapType;

    public ScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setSnapType(SnapType snapType) {
        this.snapType = snapType;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                if (snapType == SnapType.CENTER) {
                    // Lines up the two midpoints. A box of 0..1000 and a view of 100..200 give 500
                    // - 150 = 350, which moves the view to 450..550. Integer division can leave it
                    // one pixel off.
                    return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
                }
                return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference);
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
