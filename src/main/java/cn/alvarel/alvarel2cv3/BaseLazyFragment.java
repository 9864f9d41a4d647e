/*
 * Holds back a fragment's loadData until it is both attached to an activity and shown to the user,
 * then reports later visibility changes through onVisible and onInvisible. Visibility comes from
 * setUserVisibleHint and, after the first resume, also from onResume and onPause.
 */
package cn.alvarel.alvarel2cv3;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;

/**
 * 懒加载Fragment
 */
public abstract class BaseLazyFragment extends BaseFragment {

    // 第一次调用loadDataOnce只做标记，第二次调用时才加载数据
    private boolean initialized;
    /**
     * The first onResume is skipped because the first visible state is handled by
     * setUserVisibleHint.
     */
    private boolean skipFirstResume = true;
    private boolean firstVisible = true;
    private boolean firstHidden = true;

    protected abstract void loadData();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Whichever arrives second, this call or the first setUserVisibleHint(true), runs
        // loadData. For example, if the hint arrives first it only sets the flag, and this call
        // then loads the data.
        loadDataOnce();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    @Override
    public void onResume() {
        super.onResume();
        if (skipFirstResume) {
            skipFirstResume = false;
        } else if (getUserVisibleHint()) {
            onVisible();
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    @Override
    public void onPause() {
        super.onPause();
        // Only a fragment currently marked visible reports leaving, mirroring the check in
        // onResume.
        if (getUserVisibleHint()) {
            onInvisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (firstVisible) {
                firstVisible = false;
                loadDataOnce();
            } else {
                onVisible();
            }
        } else {
            if (firstHidden) {
                firstHidden = false;
                // The first hide goes to the empty onFirstHidden instead of onInvisible, because
                // nothing has been shown yet.
                onFirstHidden();
            } else {
                onInvisible();
            }
        }
    }

    /**
     * Each call after the first runs loadData again; the first call only sets the flag.
     */
    private synchronized void loadDataOnce() {
        if (initialized) {
            loadData();
        } else {
            initialized = true;
        }
    }

    protected abstract void onVisible();

    protected abstract void onInvisible();

    private void onFirstHidden() {
    }

}
