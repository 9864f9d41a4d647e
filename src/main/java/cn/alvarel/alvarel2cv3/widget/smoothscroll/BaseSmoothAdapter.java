/*
 * An abstract adapter base that adds one field: the position last passed to setCurrentPosition.
 */
package cn.alvarel.alvarel2cv3.widget.smoothscroll;

import cn.alvarel.alvarel2cv3.adapter.base.BaseAdapter;

/**
 * BaseAdapter for a list scrolled with ScrollHelper, which keeps the position of the item
 * scrolled to.
 */
public abstract class BaseSmoothAdapter extends BaseAdapter {

    private int currentPosition;

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }
}
