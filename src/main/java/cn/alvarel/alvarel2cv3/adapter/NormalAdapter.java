/*
 * Base for single-layout lists: subclasses bind items from dataList, and every position gets the
 * layoutRes given at construction.
 */
package cn.alvarel.alvarel2cv3.adapter;

import cn.alvarel.alvarel2cv3.adapter.base.BaseAdapter;

import java.util.List;

/**
 * BaseAdapter over a list with one row layout for every item. A null list shows no rows.
 */
public abstract class NormalAdapter<T> extends BaseAdapter {

    protected List<T> dataList;
    private int layoutRes;

    public NormalAdapter(List<T> dataList, int layoutRes) {
        this.dataList = dataList;
        this.layoutRes = layoutRes;
    }

    @Override
    protected int getLayoutId(int position) {
        // Position is ignored, so there is only ever one row layout.
        return layoutRes;
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }
}
