/*
 * Blocks user paging by consuming no touches. Returning false from both hooks means a drag never
 * starts a scroll, while children still receive their events and setCurrentItem still changes
 * pages.
 */
package cn.alvarel.alvarel2cv3.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that ignores swipes. Pages change only through setCurrentItem.
 */
public class WithOutScrollViewPager extends ViewPager {

    public WithOutScrollViewPager(Context context) {
        super(context);
    }

    public WithOutScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
