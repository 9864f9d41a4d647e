/*
 * Subclass that supplies the exam list layout and assigns refreshLayout, recyclerView and
 * stateView. onCreate registers it with its own notifier. onCreateView inflates
 * R.layout.fragment_exam_msg_center whenever the superclass returns no view. onViewCreated fires
 * the notifier, so onViewChanged looks up the three views by id before onActivityCreated and the
 * refresh callbacks use them.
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

public final class ExamMsgCenterFragment_
    extends ExamMsgCenterFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration during injectDependencies goes to onViewChangedNotifier_ because it is
        // swapped in first. The previous notifier is restored after super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public android.view.View findViewById(int id) {
        // Lookups before onCreateView or after onDestroyView return null, since contentView_ is
        // held only between them.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_exam_msg_center, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Only contentView_ is cleared here. The three view fields keep their last references
        // until the next onViewChanged.
        contentView_ = null;
        super.onDestroyView();
    }

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast must match the view type in R.layout.fragment_exam_msg_center, or a
        // ClassCastException is thrown here.
        refreshLayout = ((MaterialRefreshLayout) hasViews.findViewById(R.id.mExamRefresh));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.rlvExam));
        stateView = ((MultiStateView) hasViews.findViewById(R.id.mExamMultiStateView));
    }

}
