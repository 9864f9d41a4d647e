/*
 * Fragment that reads a course id, module name and course name from its arguments and wires a
 * MultiStateView to a MaterialRefreshLayout. Once the views are bound it binds the error and empty
 * retries, starts in CONTENT and schedules an automatic refresh 500 ms later. Instances must come
 * from newInstance so the view-binding subclass is used and onCreate finds the arguments.
 * errorRecyclerView is package-visible because WrongKaoShiAdapter assigns it while binding rows.
 */
package cn.alvarel.alvarel2cv3.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import cn.alvarel.alvarel2cv3.BaseFragment;
import cn.alvarel.alvarel2cv3.response.WrongListModel;
import cn.alvarel.alvarel2cv3.widget.MultiStateView;
import cn.alvarel.alvarel2cv3.wuxi.R;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Neither refresh action sends a request. Both switch the state view to EMPTY with a fixed icon
 * and message and finish the refresh, so the empty view's retry can refresh again.
 */
@EFragment(R.layout.fragment_wrongquestion)
public class WrongKaoShiFragment extends BaseFragment {
    @ViewById(R.id.multiStateView)
    MultiStateView mStateView;
    @ViewById(R.id.mWrongQuestionRefresh)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.mRecycleWrong)
    RecyclerView recyclerView;

    /**
     * Not injected; set by WrongKaoShiAdapter.convert to the nested list of the last row it bound.
     */
    RecyclerView errorRecyclerView;

    private String courseId;
    private String courseName;
    private String moduleName;
    private ArrayList<WrongListModel.ListEntity> wrongList = new ArrayList<>();
    /**
     * Set to 1 on each refresh.
     */
    private int page;

    /**
     * Returns the view-binding subclass; the three keys match those readArguments reads.
     */
    public static WrongKaoShiFragment_ newInstance(String courseId, String moduleName, String courseName) {
        Bundle args = new Bundle();
        args.putString("course_id", courseId);
        args.putString("module_name", moduleName);
        args.putString("course_name", courseName);
        WrongKaoShiFragment_ fragment = new WrongKaoShiFragment_();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only for instances built by newInstance.
        readArguments();
    }

    public void readArguments() {
        courseId = getArguments().getString("course_id");
        moduleName = getArguments().getString("module_name");
        courseName = getArguments().getString("course_name");
    }

    @AfterViews
    void initViews() {
        //绑定错误重试
        bindErrorRetry(refreshLayout, mStateView);
        //绑定空重试
        bindEmptyRetry(refreshLayout, mStateView);
        // Starts in CONTENT; the automatic refresh then switches to EMPTY.
        mStateView.setViewState(MultiStateView.ViewState.CONTENT);
        setupRefresh();
    }

    private void setupRefresh() {
        // The listener installed below is in place before the 500 ms pass, so autoRefresh reaches
        // onRefresh.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);

        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                page = 1;

                showEmptyState();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                showEmptyState();
                refreshLayout.finishRefreshLoadMore();
            }
        });
    }

    private void showEmptyState() {

        // The icon is passed as a string resource, not a drawable.
        mStateView.setEmptyIcon(getString(R.string.icon_error_ben));

        mStateView.setEmptyMsg("暂无错题本");

        mStateView.setViewState(MultiStateView.ViewState.EMPTY);
    }
}
