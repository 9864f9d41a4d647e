/*
 * Builds a horizontal row of equally wide, numbered text labels, one per step. Each setData call
 * rebuilds the row from scratch, and a step's state only picks the label's text colour.
 */
package cn.alvarel.alvarel2cv3.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.wuxi.R;

import java.util.List;

/**
 * Row of numbered steps. Each step's colour shows its state: done, current or pending.
 */
public class ProgressView extends LinearLayout {

    /**
     * setData compares a step's state against these. Any other value, STATE_PENDING included,
     * falls to the default branch and gets the normal colour.
     */
    public static final int STATE_DONE = 142;
    public static final int STATE_CURRENT = 143;
    public static final int STATE_PENDING = 144;

    public static class ProgressStep {
        private String name;
        private int state;

        public ProgressStep(String name, int state) {
            this.name = name;
            this.state = state;
        }

        public String getName() {
            return name;
        }

        public int getState() {
            return state;
        }
    }

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setData(List<ProgressStep> steps) {
        // Clears the previous labels, so repeated calls replace the row rather than append to it.
        removeAllViews();
        // 10 dp of vertical padding in pixels, e.g. 20 px at density 2.0.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < steps.size(); i++) {
            ProgressStep step = steps.get(i);
            TextView stepView = new TextView(getContext());
            // Numbering starts at 1, so the third step named X reads "3. X".
            stepView.setText((i + 1) + ". " + step.getName());
            stepView.setGravity(Gravity.CENTER);
            stepView.setPadding(0, padding, 0, padding);
            int color;
            switch (step.getState()) {
                case STATE_DONE:
                    color = R.color.widget_step_done;
                    break;
                case STATE_CURRENT:
                    color = R.color.widget_nav_selected;
                    break;
                default:
                    color = R.color.widget_nav_normal;
                    break;
            }
            stepView.setTextColor(ContextCompat.getColor(getContext(), color));
            // Width 0 with weight 1 splits the row equally, so four steps each get a quarter of
            // it.
            addView(stepView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
