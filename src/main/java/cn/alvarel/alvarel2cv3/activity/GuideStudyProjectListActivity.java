/*
 * Lists the guided-study projects of one course. onCreate reads course_id and course_name, and
 * setupViews builds the list over the shared projects list. Half a second later setupViews
 * triggers the refresh layout, whose listener calls loadData. loadData either replaces projects
 * with the guide/project_list result, or empties it and shows the empty state, or shows the error
 * state, and then ends the refresh. Tapping a row opens DaoXueDetailActivity_ with that project's
 * id.
 */
package cn.alvarel.alvarel2cv3.activity;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.BaseToolbarActivity;
import cn.alvarel.alvarel2cv3.adapter.NormalAdapter;
import cn.alvarel.alvarel2cv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2cv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2cv3.response.BaseModel;
import cn.alvarel.alvarel2cv3.response.GuideStudyProjectListModel;
import cn.alvarel.alvarel2cv3.response.NormalCallBack;
import cn.alvarel.alvarel2cv3.utils.HttpRequest;
import cn.alvarel.alvarel2cv3.utils.Utils;
import cn.alvarel.alvarel2cv3.widget.MultiStateView;
import cn.alvarel.alvarel2cv3.wuxi.R;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 导学: the course's guided-study projects (course_id "0" = all courses); pull to refresh; a tap
 * opens the project.
 */
@EActivity(R.layout.activity_guidestudy_projectlist)
public class GuideStudyProjectListActivity extends BaseToolbarActivity {

    @ViewById(R.id.mGuideStudyListRefresh)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.multiStateView)
    MultiStateView multiStateView;
    @ViewById(R.id.mListRecycle)
    RecyclerView recyclerView;

    private String courseId;
    private String courseName;
    private List<GuideStudyProjectListModel.ListEntity> projects = new ArrayList<>();
    private NormalAdapter<GuideStudyProjectListModel.ListEntity> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The generated subclass injects no extras, so they are read here, before setupViews.
        courseId = getIntent().getStringExtra("course_id");
        courseName = getIntent().getStringExtra("course_name");
    }

    @AfterViews
    void setupViews() {
        // courseName is filled into the exercise_guide_title format, so it must be read in
        // onCreate before this runs.
        setTitleText(getString(R.string.exercise_guide_title, courseName));
        bindErrorRetry(refreshLayout, multiStateView);
        bindEmptyRetry(refreshLayout, multiStateView);
        // The list starts empty in the content state until the first load answers.
        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);

        // The adapter holds the same list object that loadData clears and refills, so a
        // notifyDataSetChanged call is enough after each load.
        adapter = new NormalAdapter<GuideStudyProjectListModel.ListEntity>(projects, R.layout.item_guide_project) {
            @Override
            protected void convert(BaseViewHolder holder, int position) {
                GuideStudyProjectListModel.ListEntity project = projects.get(position);
                ((TextView) holder.getView(R.id.tvGuideTitle)).setText(project.getTitle());
                ((TextView) holder.getView(R.id.tvGuideInfo)).setText(project.getCourse_name() + "  "
                        + project.getTeacher_name() + "  " + Utils.formatDate(String.valueOf(project.getCreate()), 1));
            }
        };
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The id comes from the tapped row's entity, so projects must still match what is
                // on screen.
                DaoXueDetailActivity_.createIntent(GuideStudyProjectListActivity.this)
                        .extra("project_id", projects.get(position).getProject_id())
                        .start();
            }
        });
        Utils.setupLinearLayout(this, recyclerView);
        recyclerView.setAdapter(adapter);

        // All projects come at once, so there is no load-more.
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadData();
            }
        });
        // autoRefresh fires 500 ms later, and its refresh listener makes the first load, the same
        // path a manual pull takes.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);
    }

    private void loadData() {
        // courseId is passed exactly as read from the intent and may be null if the extra was
        // absent.
        HttpRequest.newRequest(this, "6/", "guide/project_list")
                .addParams("course_id", courseId)
                .build()
                .execute(new NormalCallBack<BaseModel<GuideStudyProjectListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<GuideStudyProjectListModel> model) {
                        // Clearing before addAll stops repeated refreshes from stacking duplicate
                        // rows.
                        projects.clear();
                        projects.addAll(model.getData().getList());
                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        // The list is emptied here too, so rows from an earlier load do not stay
                        // behind the empty state.
                        projects.clear();
                        adapter.notifyDataSetChanged();
                        multiStateView.setEmptyIcon(getString(R.string.exercise_icon_guide));
                        multiStateView.setEmptyMsg(getString(R.string.exercise_guide_empty));
                        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        // On error, projects keeps the rows from the last successful load.
                        multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // The refresh indicator is stopped here rather than in each outcome
                        // branch.
                        refreshLayout.finishRefresh();
                    }
                });
    }
}
