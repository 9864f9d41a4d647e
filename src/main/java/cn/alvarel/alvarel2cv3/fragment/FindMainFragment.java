/*
 * Shows the current evaluation task. It loads the task through HttpRequest; on success it puts the
 * task name on top and builds four report pages, one per evaluator group, in a pager with a tab
 * strip. A MultiStateView shows loading while the request runs, then content, error or empty,
 * depending on which callback fires.
 */
package cn.alvarel.alvarel2cv3.fragment;

import android.app.Fragment;
import android.jiang.com.library.ws_ret;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.BaseFragment;
import cn.alvarel.alvarel2cv3.adapter.TabLayoutAdapter;
import cn.alvarel.alvarel2cv3.response.BaseModel;
import cn.alvarel.alvarel2cv3.response.EvaluateTaskModel;
import cn.alvarel.alvarel2cv3.response.ModuleModel;
import cn.alvarel.alvarel2cv3.response.NormalCallBack;
import cn.alvarel.alvarel2cv3.utils.HttpRequest;
import cn.alvarel.alvarel2cv3.widget.MultiStateView;
import cn.alvarel.alvarel2cv3.widget.SlideTripTabLayout;
import cn.alvarel.alvarel2cv3.widget.WithOutScrollViewPager;
import cn.alvarel.alvarel2cv3.wuxi.R;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 发现：当前评价任务的评价报告（家长、自评、同学、老师）
 */
@EFragment(R.layout.fragment_home_find)
public class FindMainFragment extends BaseFragment {

    @ViewById(R.id.findStateView)
    MultiStateView stateView;
    @ViewById(R.id.findTaskName)
    TextView taskNameText;
    @ViewById(R.id.findTabStrip)
    SlideTripTabLayout tabStrip;
    @ViewById(R.id.findViewPager)
    WithOutScrollViewPager viewPager;

    private List<Fragment> fragments = new ArrayList<>();
    private List<ModuleModel.ListEntity> tabModules = new ArrayList<>();

    public static FindMainFragment_ newInstance() {
        return new FindMainFragment_();
    }

    @AfterViews
    void initViews() {
        // The empty message is set before the request, so an onNoData result shows it.
        stateView.setEmptyMsg(getString(R.string.home_no_evaluate));
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        // The request is sent from initViews, so it runs again each time the view is bound.
        HttpRequest.newRequest(getActivity(), "/mockjsdata/", "school_public/evaluate_task")
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel<EvaluateTaskModel>>() {
                    @Override
                    public void onSuccess(BaseModel<EvaluateTaskModel> model) {
                        showTask(model.getData());
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }
                });
    }

    //四个评价角度各一页
    private void showTask(EvaluateTaskModel task) {
        taskNameText.setText(task.getName());
        // Position i in this array is both the tab order and the type passed to EvaluateFragment:
        // 0 parents, 1 self, 2 classmates, 3 teachers.
        String[] names = {"家长", "自评", "同学", "老师"};
        for (int i = 0; i < names.length; i++) {
            tabModules.add(new ModuleModel.ListEntity(i, names[i]));
            // Every page gets the same task id and its own type as a string, for example "2" for
            // the classmates page.
            fragments.add(EvaluateFragment.newInstance(task.getTask_id(), String.valueOf(i)));
        }
        // With the limit at four, all pages stay attached once created.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new TabLayoutAdapter(getChildFragmentManager(), fragments, tabModules));
        tabStrip.setViewPager(viewPager);
        // Content is shown only after the adapter and the tab strip are in place.
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
    }
}
