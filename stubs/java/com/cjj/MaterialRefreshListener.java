// Stands in for com.cjj.MaterialRefreshListener (the listener of the MaterialRefreshLayout
// pull-to-refresh library), with the members the app calls.
package com.cjj;

public abstract class MaterialRefreshListener {

    /**
     * Called when the user pulls the content down past the threshold, or on autoRefresh().
     */
    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    /**
     * Called when load-more is on and the user pulls the content up past the threshold.
     */
    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
    }
}
