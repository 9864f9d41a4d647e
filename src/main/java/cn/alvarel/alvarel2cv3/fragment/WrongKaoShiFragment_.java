/*
 * Subclass of WrongKaoShiFragment that inflates fragment_wrongquestion, binds three @ViewById
 * fields and then calls initViews. During onCreate it installs its own notifier so the fragment
 * registers as listener, and restores the previous notifier afterwards. After onViewCreated it
 * fires that notifier, and onViewChanged finds the views in the stored content view before running
 * initViews.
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

public final class WrongKaoShiFragment_
    extends WrongKaoShiFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is returned here and put back after super.onCreate, so the swap
        // lasts only for this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerInjector(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups find nothing before the view is created or after it is destroyed.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout only when the superclass supplies no view; false leaves the attach
        // to the fragment manager.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_wrongquestion, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so later lookups don't reach the destroyed view's children.
        contentView_ = null;
        super.onDestroyView();
    }

    private void registerInjector(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after super so onViewChanged, and then initViews, run on a fully created view each
        // time.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The fields must be set before initViews, which uses refreshLayout and mStateView right
        // away.
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.mRecycleWrong));
        mStateView = ((MultiStateView) hasViews.findViewById(R.id.multiStateView));
        refreshLayout = ((MaterialRefreshLayout) hasViews.findViewById(R.id.mWrongQuestionRefresh));
        initViews();
    }

}
