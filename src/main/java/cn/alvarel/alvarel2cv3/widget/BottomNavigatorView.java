/*
 * Builds five tabs in the constructor by inflating one item layout for each entry of LABELS. Each
 * tab gets an equal share of the width and a click handler that reports its position.
 * setCurrentItem marks one tab by selecting its icon and colouring its label, and setBadgeVisible
 * toggles a tab's badge; both find the parts by id inside the stored item views. The listener can
 * be set at any time, because the click handler reads the field when the tap happens.
 */
package cn.alvarel.alvarel2cv3.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.wuxi.R;

/**
 * Bottom bar of the home screen: five equal items, each an icon over a label with a badge dot in
 * the corner. The current item is drawn selected.
 */
public class BottomNavigatorView extends LinearLayout {

    /**
     * The number of entries fixes the number of tabs and the size of items.
     */
    private static final int[] LABELS = {
            R.string.widget_nav_home, R.string.widget_nav_letter, R.string.widget_nav_study,
            R.string.widget_nav_find, R.string.widget_nav_me};

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    private View[] items = new View[LABELS.length];
    private OnItemClickListener onItemClickListener;

    public BottomNavigatorView(Context context) {
        this(context, null);
    }

    public BottomNavigatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < LABELS.length; i++) {
            // Copied into a final local so that each click handler keeps its own index.
            final int position = i;
            // Inflated against this parent but not attached; addView below attaches it with the
            // weighted layout params.
            View item = inflater.inflate(R.layout.widget_bottom_navigator_item, this, false);
            ((TextView) item.findViewById(R.id.widget_nav_label)).setText(LABELS[i]);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position, v);
                    }
                }
            });
            // Zero width with weight 1 splits the bar evenly: on a 1000 px bar, each tab is 200 px
            // wide.
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            items[i] = item;
        }
        // The first tab starts selected.
        setCurrentItem(0);
    }

    public void setOnBottomNavigatorViewItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * A position outside 0 to 4 matches no tab, so every tab is then drawn unselected.
     */
    public void setCurrentItem(int position) {
        for (int i = 0; i < items.length; i++) {
            boolean selected = i == position;
            ImageView icon = (ImageView) items[i].findViewById(R.id.widget_nav_icon);
            TextView label = (TextView) items[i].findViewById(R.id.widget_nav_label);
            icon.setSelected(selected);
            label.setTextColor(ContextCompat.getColor(getContext(),
                    selected ? R.color.widget_nav_selected : R.color.widget_nav_normal));
        }
    }

    public void setBadgeVisible(int position, boolean visible) {
        // The badge uses GONE rather than INVISIBLE when hidden. The position must be in range, or
        // the array index throws.
        items[position].findViewById(R.id.widget_nav_badge).setVisibility(visible ? VISIBLE : GONE);
    }
}
