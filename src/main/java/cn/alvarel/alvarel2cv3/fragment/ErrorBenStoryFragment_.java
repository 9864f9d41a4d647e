/*
 * Subclass that supplies the views of the teacher-files fragment. It inflates the layout when the
 * parent returns no view, and keeps the root view for findViewById. It fills the title and list
 * fields when the view is created, then runs onViewsReady. That means the request and the list
 * setup run again on every view creation.
 */
package cn.alvarel.alvarel2cv3.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.wuxi.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ErrorBenStoryFragment_
    extends ErrorBenStoryFragment
    implements HasViews, OnViewChangedListener {

    /**
     * Set in onCreateView and cleared in onDestroyView. findViewById returns null while it is
     * null.
     */
    private View rootView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registration in init_ lands on this instance's notifier, and the previous notifier
        // is restored afterwards.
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
            rootView_ = inflater.inflate(R.layout.fragment_errorben_story, container, false);
        }
        return rootView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so that later lookups return null.
        rootView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after super, once the view exists, so onViewChanged can find the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleText = ((TextView) hasViews.findViewById(R.id.tvErrTitle));
        resourceList = ((RecyclerView) hasViews.findViewById(R.id.rvErrRecycle));
        // Runs only after both fields are assigned, because onViewsReady uses resourceList and
        // titleText.
        onViewsReady();
    }

}
