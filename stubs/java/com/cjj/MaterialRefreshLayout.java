// Stands in for com.cjj.MaterialRefreshLayout (the MaterialRefreshLayout pull-to-refresh library),
// with the members the app calls: a FrameLayout holding one content child.
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MaterialRefreshLayout extends FrameLayout {

    private static final int DRAG_NONE = 0;
    private static final int DRAG_DOWN = 1;
    private static final int DRAG_UP = 2;

    private final int touchSlop;
    private final int indicatorHeight;
    private final int maxPull;

    private View content;
    private ProgressBar header;
    private ProgressBar footer;
    private MaterialRefreshListener listener;
    private boolean loadMore;
    private boolean refreshing;
    private boolean loadingMore;

    private int dragMode = DRAG_NONE;
    private float downY;

    /**
     * Only the XML constructor is here, and only FrameLayout reads attrs: the library's own
     * attributes, such as isLoadMore or wave_color, are ignored, so pull-up stays off until
     * setLoadMore(true) is called.
     */
    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        indicatorHeight = (int) (56 * density);
        maxPull = (int) (140 * density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        int size = indicatorHeight * 5 / 7;
        int margin = (indicatorHeight - size) / 2;
        // A plain platform ProgressBar stands in for the library's material circle and wave
        // header, so the library's colour and size settings have no effect.
        header = new ProgressBar(getContext());
        LayoutParams headerParams = new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        headerParams.topMargin = margin;
        header.setVisibility(GONE);
        addView(header, headerParams);
        footer = new ProgressBar(getContext());
        LayoutParams footerParams = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        footerParams.bottomMargin = margin;
        footer.setVisibility(GONE);
        addView(footer, footerParams);
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    /**
     * Shows the refresh indicator and calls onRefresh, as a completed pull-down would.
     */
    public void autoRefresh() {
        if (content == null || refreshing || loadingMore) {
            return;
        }
        startRefresh();
    }

    public void finishRefresh() {
        if (refreshing) {
            refreshing = false;
            moveContent(0);
        }
    }

    public void finishRefreshLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            moveContent(0);
        }
    }

    /**
     * Ends a refresh or a load-more, whichever is running.
     */
    public void finishRefreshing() {
        refreshing = false;
        loadingMore = false;
        if (content != null) {
            moveContent(0);
        }
    }

    private void startRefresh() {
        refreshing = true;
        moveContent(indicatorHeight);
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        loadingMore = true;
        moveContent(-indicatorHeight);
        if (listener != null) {
            listener.onRefreshLoadMore(this);
        }
    }

    private void moveContent(final float target) {
        content.animate().cancel();
        if (target > 0) {
            header.setVisibility(VISIBLE);
            header.setAlpha(1f);
        } else if (target < 0) {
            footer.setVisibility(VISIBLE);
            footer.setAlpha(1f);
        }
        content.animate().translationY(target).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (target <= 0) {
                    header.setVisibility(GONE);
                }
                if (target >= 0) {
                    footer.setVisibility(GONE);
                }
            }
        }).start();
    }

    private static boolean canScroll(View view, int direction) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Decides from the distance moved since ACTION_DOWN whether a pull starts.
     */
    private boolean startDrag(float dy) {
        if (content == null || refreshing || loadingMore) {
            return false;
        }
        if (dy > touchSlop && !canScroll(content, -1)) {
            dragMode = DRAG_DOWN;
        } else if (dy < -touchSlop && loadMore && !canScroll(content, 1)) {
            dragMode = DRAG_UP;
        }
        if (dragMode != DRAG_NONE) {
            content.animate().cancel();
            downY += dy > 0 ? touchSlop : -touchSlop;
            return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragMode = DRAG_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == DRAG_NONE) {
                    return startDrag(ev.getY() - downY);
                }
                return true;
            default:
                break;
        }
        return dragMode != DRAG_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragMode = DRAG_NONE;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - downY;
                if (dragMode == DRAG_NONE && !startDrag(dy)) {
                    return true;
                }
                dy = ev.getY() - downY;
                float offset = dragMode == DRAG_DOWN ? Math.max(0, Math.min(maxPull, dy / 2))
                        : Math.min(0, Math.max(-maxPull, dy / 2));
                content.setTranslationY(offset);
                View indicator = dragMode == DRAG_DOWN ? header : footer;
                indicator.setVisibility(offset != 0 ? VISIBLE : GONE);
                indicator.setAlpha(Math.min(1f, Math.abs(offset) / indicatorHeight));
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                int mode = dragMode;
                dragMode = DRAG_NONE;
                if (mode == DRAG_NONE) {
                    return true;
                }
                float offset = content.getTranslationY();
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && mode == DRAG_DOWN && offset >= indicatorHeight) {
                    startRefresh();
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && mode == DRAG_UP && -offset >= indicatorHeight) {
                    startLoadMore();
                } else {
                    moveContent(0);
                }
                return true;
            }
            default:
                return true;
        }
    }
}
