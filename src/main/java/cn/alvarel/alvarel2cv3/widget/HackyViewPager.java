/*
 * Adds nothing to ViewPager: both constructors pass straight through, and the AttributeSet one is
 * what lets layouts inflate it.
 */
package cn.alvarel.alvarel2cv3.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The photo pager of PhotoPagerActivity.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
