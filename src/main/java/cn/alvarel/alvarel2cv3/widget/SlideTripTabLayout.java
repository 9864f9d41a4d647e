/*
 * Keeps a row of tab labels and a ViewPager in step both ways. Tapping a label moves the pager,
 * and the pager's page-change callback recolours the labels and moves the underline. setViewPager
 * reads the adapter's count and titles once, so the pager must already have its adapter and its
 * pages. currentItem is the state shared between the two paths: setCurrentItem writes it and
 * onDraw reads it to place the strip.
 */
package cn.alvarel.alvarel2cv3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.wuxi.R;

/**
 * Row of equal tabs titled with the pager adapter's page titles, with a strip under the current
 * tab. A tap selects the tab and its page; a page change selects its tab.
 */
public class SlideTripTabLayout extends LinearLayout {

    private ViewPager viewPager;
    private int currentItem;
    private Paint stripPaint = new Paint();
    private int stripHeight;

    public SlideTripTabLayout(Context context) {
        this(context, null);
    }

    public SlideTripTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // A LinearLayout skips onDraw by default. Clearing this flag is what lets the underline
        // strip be drawn.
        setWillNotDraw(false);
        stripPaint.setColor(ContextCompat.getColor(context, R.color.widget_nav_selected));
        // The strip height is 2 dp in pixels, e.g. 4 px at density 2.0.
        stripHeight = (int) (2 * getResources().getDisplayMetrics().density);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied into a final local so each click listener keeps its own index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, padding, 0, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrentItem(position);
            }
        });
        // No page-change event fires for the page already shown, so the labels are synced with it
        // directly.
        setCurrentItem(pager.getCurrentItem());
    }

    public void setCurrentItem(int position) {
        currentItem = position;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(ContextCompat.getColor(getContext(),
                    i == position ? R.color.widget_nav_selected : R.color.widget_nav_normal));
        }
        // Requests a redraw so onDraw moves the strip under the newly selected label.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws nothing when the index has no label, e.g. before setViewPager has added any.
        if (currentItem < getChildCount()) {
            View tab = getChildAt(currentItem);
            canvas.drawRect(tab.getLeft(), getHeight() - stripHeight, tab.getRight(), getHeight(), stripPaint);
        }
    }
}
