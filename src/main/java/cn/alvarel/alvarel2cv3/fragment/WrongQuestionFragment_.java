/*
 * Subclass of WrongQuestionFragment that keeps the root view, looks up the annotated views in it
 * and then calls init. onCreate swaps in its own notifier and registers itself with it while the
 * parent's onCreate runs. onViewCreated then fires the notifier, and onViewChanged sets the three
 * fields before init. findViewById searches only the kept root, which is null before onCreateView
 * and after onDestroyView.
 */
package cn.alvarel.alvarel2cv3.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2cv3.widget.MultiStateView;
import cn.alvarel.alvarel2cv3.wuxi.R;

import com.cjj.MaterialRefreshLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WrongQuestionFragment_
    extends WrongQuestionFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View rootView_;

    public WrongQuestionFragment_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The old notifier returns after super.onCreate, so only this fragment's notifier receives
        // the registration made in restoreState.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return (rootView_ == null)?null:rootView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView_ == null) {
            // Used when the parent returns no view; the layout is inflated without being attached
            // to the container.
            rootView_ = inflater.inflate(R.layout.fragment_wrongquestion, container, false);
        }
        return rootView_;
    }

    @Override
    public void onDestroyView() {
        rootView_ = null;
        super.onDestroyView();
    }

    private void restoreState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onCreateView has already set rootView_ by now, so the lookups in onViewChanged find the
        // views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        refreshLayout = ((MaterialRefreshLayout) hasViews.findViewById(R.id.mWrongQuestionRefresh));
        multiStateView = ((MultiStateView) hasViews.findViewById(R.id.multiStateView));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.mRecycleWrong));
        init();
    }

}
