/*
 * Inflates its three state views in the constructor and adds them before any children from the
 * layout, then uses setViewState to show one group at a time. Every child that is not one of the
 * three state views counts as content, so children added later in code switch with the content
 * too. The empty view's icon and message can be changed as text at any time.
 */
package cn.alvarel.alvarel2cv3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.wuxi.R;

/**
 * Frame that shows either its content (the children given in the layout) or one of its own
 * loading, error and empty views. The error view's root has id error_root_layout and the empty
 * view's root has id empty_root_layout, for the retry taps bound by the screens.
 */
public class MultiStateView extends FrameLayout {

    public enum ViewState {
        CONTENT, LOADING, ERROR, EMPTY
    }

    private View loadingView;
    private View errorView;
    private View emptyView;
    private IconTextView emptyIcon;
    private TextView emptyMsg;
    private ViewState viewState = ViewState.CONTENT;

    public MultiStateView(Context context) {
        this(context, null);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with this as parent but not attached, so each state layout keeps its own layout
        // params when addView attaches it.
        loadingView = inflater.inflate(R.layout.widget_state_loading, this, false);
        errorView = inflater.inflate(R.layout.widget_state_error, this, false);
        emptyView = inflater.inflate(R.layout.widget_state_empty, this, false);
        emptyIcon = (IconTextView) emptyView.findViewById(R.id.widget_empty_icon);
        emptyMsg = (TextView) emptyView.findViewById(R.id.widget_empty_msg);
        addView(loadingView);
        addView(errorView);
        addView(emptyView);
        // Runs before the layout's children are added, so those children start visible;
        // setViewState reaches them only on a later call.
        setViewState(ViewState.CONTENT);
    }

    public ViewState getViewState() {
        return viewState;
    }

    public void setViewState(ViewState state) {
        viewState = state;
        // Every child is checked on each call, so the switch stays complete even after children
        // were added or removed.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean visible;
            if (child == loadingView) {
                visible = state == ViewState.LOADING;
            } else if (child == errorView) {
                visible = state == ViewState.ERROR;
            } else if (child == emptyView) {
                visible = state == ViewState.EMPTY;
            } else {
                visible = state == ViewState.CONTENT;
            }
            // GONE keeps hidden views out of layout as well as out of drawing.
            child.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setEmptyIcon(String icon) {
        // Takes the glyph as text, so a string resource must be resolved before it is passed in.
        emptyIcon.setText(icon);
    }

    public void setEmptyMsg(String msg) {
        emptyMsg.setText(msg);
    }
}
