/*
 * Subclass that supplies the fragment's views. It inflates the layout when the parent returns no
 * view, and keeps the root view so findViewById works. It fills the three injected fields once the
 * view exists. onCreate registers this instance on its own notifier, and onViewCreated fires that
 * notifier, which runs onViewChanged.
 */
package cn.alvarel.alvarel2cv3.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2cv3.widget.MultiStateView;
import cn.alvarel.alvarel2cv3.wuxi.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ErrorBenShowFragment_
    extends ErrorBenShowFragment
    implements HasViews, OnViewChangedListener {

    /**
     * Set in onCreateView and cleared in onDestroyView. findViewById returns null while it is
     * null.
     */
    private View rootView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the previous notifier. The registration in init_ therefore goes
        // to this instance's notifier, and the previous one is restored afterwards.
        OnViewChangedNotifier oldNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(oldNotifier);
    }

    @Override
    public View findViewById(int id) {
        return (rootView_ == null) ? null : rootView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Fragment's default onCreateView returns null, and in that case the layout is inflated
        // here.
        if (rootView_ == null) {
            rootView_ = inflater.inflate(R.layout.fragment_error_ben_show_layout, container, false);
        }
        return rootView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so that lookups made after the view is destroyed return null.
        rootView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after super, so the view exists and onViewChanged can look up the fields. This
        // runs each time the view is created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the id is missing from the inflated layout.
        detailList = ((RecyclerView) hasViews.findViewById(R.id.rlvDetail));
        stateView = ((MultiStateView) hasViews.findViewById(R.id.multiStateView));
        bottomList = ((RecyclerView) hasViews.findViewById(R.id.rlvBottom));
    }

}
