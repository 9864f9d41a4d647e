/*
 * Lists exam messages for one module in a pull-to-refresh list, paged by a last-id cursor and
 * backed by an on-disk cache. When the activity is created, the fragment restores the cached list
 * and shows the content state. When the lazy base class calls loadData, it schedules an automatic
 * refresh and installs the refresh and load-more listeners. Both listeners call requestList, whose
 * success path parses the exam details, appends to messages, advances lastId and then builds or
 * refreshes the adapter. Clicks on a row or on a course open the message's url in a web activity.
 */
package cn.alvarel.alvarel2cv3.fragment;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.BaseLazyFragment;
import cn.alvarel.alvarel2cv3.activity.RefreshWebActivity_;
import cn.alvarel.alvarel2cv3.adapter.NormalAdapter;
import cn.alvarel.alvarel2cv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2cv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2cv3.response.BaseModel;
import cn.alvarel.alvarel2cv3.response.ExamModel;
import cn.alvarel.alvarel2cv3.response.ModuleModel;
import cn.alvarel.alvarel2cv3.response.MsgCenterModel;
import cn.alvarel.alvarel2cv3.response.NormalCallBack;
import cn.alvarel.alvarel2cv3.utils.CacheUtils;
import cn.alvarel.alvarel2cv3.utils.HttpRequest;
import cn.alvarel.alvarel2cv3.utils.ToastUtils;
import cn.alvarel.alvarel2cv3.utils.Utils;
import cn.alvarel.alvarel2cv3.widget.MultiStateView;
import cn.alvarel.alvarel2cv3.wuxi.R;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_exam_msg_center)
public class ExamMsgCenterFragment extends BaseLazyFragment {

    @ViewById(R.id.mExamRefresh)
    MaterialRefreshLayout refreshLayout;

    @ViewById(R.id.rlvExam)
    RecyclerView recyclerView;

    @ViewById(R.id.mExamMultiStateView)
    MultiStateView stateView;

    private Gson gson;

    private ModuleModel.ListEntity moduleEntry;

    /**
     * The single list shared by the cache, handleData and the adapter. The adapter wraps this same
     * instance, so the list is cleared and appended in place and never replaced.
     */
    private List<MsgCenterModel.ListEntity> messages;

    /**
     * Paging cursor sent as last_id. 0 asks for the first page, each response replaces it with the
     * server's last_id, and -1 means there is no further page.
     */
    private int lastId = 0;

    /**
     * Built lazily on the first successful response in onFirstHidden; later responses only notify
     * it.
     */
    private NormalAdapter<MsgCenterModel.ListEntity> adapter;


    /**
     * Returns the ExamMsgCenterFragment_ subclass, which assigns the view fields. The module is
     * stored as a Serializable under "Module" and read back in onCreate.
     */
    public static ExamMsgCenterFragment_ newInstance(ModuleModel.ListEntity module) {
        ExamMsgCenterFragment_ examMsgCenterFragment = new ExamMsgCenterFragment_();
        Bundle bundle = new Bundle();
        bundle.putSerializable("Module", module);
        examMsgCenterFragment.setArguments(bundle);
        return examMsgCenterFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        moduleEntry = ((ModuleModel.ListEntity) getArguments().getSerializable("Module"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Calling excludeFieldsWithModifiers with no arguments clears Gson's default exclusion of
        // static and transient fields, so those fields in ExamModel are also filled from JSON.
        gson = new GsonBuilder().excludeFieldsWithModifiers().create();

        bindErrorRetry(refreshLayout, stateView);
        bindEmptyRetry(refreshLayout, stateView);

        // The cast is unchecked. A missing cache entry yields an empty list, which handleData
        // later appends to.
        messages = (List<MsgCenterModel.ListEntity>) CacheUtils.readObject(getActivity(), "Center_Exam_List");
        if (messages == null) {
            messages = new ArrayList<>();
        }
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
    }

    @Override
    protected void loadData() {
        loadDataOnce();
    }

    @Override
    protected void onVisible() {

    }

    @Override
    protected void onInvisible() {

    }

    private void loadDataOnce() {
        // The refresh runs 500 ms later, by which time the listener installed below is in place to
        // receive it.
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
                requestList(1);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // When lastId is -1, load-more only shows a no-more-data toast and closes the
                // footer, without sending a request.
                if (lastId == -1) {
                    ToastUtils.show(refreshLayout, "没有更多数据");
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    requestList(2);
                }
            }
        });
    }

    /**
     * mode 1 is a full refresh that restarts from last_id 0. mode 2 is load-more from the current
     * lastId. The mode decides how success, failure, empty results and completion update the UI.
     */
    private void requestList(final int mode) {
        if (mode == 1) {
            lastId = 0;
        }

        // Example: if the previous page returned last_id 37, a load-more sends last_id=37 along
        // with moduleEntry's module_id.
        HttpRequest.buildRequest(getActivity(), "/mockjsdata/", "pm/list_app_v3_1")
                .tag(this)
                .addHeader("k12av", "1.1")
                .addParams("last_id", String.valueOf(lastId))
                .addParams("module_id", String.valueOf(moduleEntry.getModule_id()))
                .build()
                .execute(new NormalCallBack<BaseModel<MsgCenterModel>>() {
                    @Override
                    public void onSuccess(BaseModel<MsgCenterModel> response) {
                        handleData(response);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Completion for a load-more only closes the footer. Completion for a
                        // refresh stops the spinner and turns load-more back on.
                        if (mode == 2) {
                            refreshLayout.finishRefreshLoadMore();
                        } else {
                            refreshLayout.finishRefresh();
                            refreshLayout.setLoadMore(true);
                        }
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        // A failed refresh replaces the whole view with the error state. A failed
                        // load-more keeps the list and shows the server's message as a toast.
                        if (mode != 2) {
                            stateView.setViewState(MultiStateView.ViewState.ERROR);
                        } else {
                            ToastUtils.show(refreshLayout, ret.getMsg());
                        }
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        // An empty load-more just closes the footer and leaves lastId unchanged.
                        // An empty refresh shows the empty state with the exam icon and its
                        // message.
                        if (mode == 2) {
                            refreshLayout.finishRefreshLoadMore();
                        } else {
                            stateView.setEmptyIcon(getString(R.string.icon_exam));
                            stateView.setEmptyMsg("暂无考试");
                            stateView.setViewState(MultiStateView.ViewState.EMPTY);
                        }
                    }

                    public void handleData(BaseModel<MsgCenterModel> response) {
                        // Old items are dropped only once refresh data has arrived, so a failed or
                        // empty refresh keeps the previous list on screen.
                        if (mode == 1) {
                            if (messages.size() != 0) {
                                messages.clear();
                            }
                            if (stateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                            }
                        }
                        // Function ids 11 and 12 carry exam data as a JSON string in detail. It is
                        // parsed once here into an ExamModel so rows don't parse it on every bind.
                        // Messages with other ids keep a null ExamModel, which the row binder and
                        // the click handler both skip.
                        for (int i = 0; i < response.getData().getList().size(); i++) {
                            switch (response.getData().getList().get(i).getFunction_id()) {
                                case 11:
                                case 12:
                                    response.getData().getList().get(i).setExamModel((gson.fromJson(response.getData().getList().get(i).getDetail(), ExamModel.class)));
                                    break;
                            }
                        }
                        messages.addAll(response.getData().getList());
                        lastId = response.getData().getLast_id();
                        // Only refresh results are written back. The cache therefore holds the
                        // list as of the latest refresh, without pages loaded afterwards.
                        if (mode != 2) {
                            CacheUtils.saveObject(getActivity(), "Center_Exam_List", messages);
                        }
                        // Named as it is, this either creates the adapter over messages on first
                        // use or redraws it.
                        onFirstHidden();
                    }
                });
    }

    private void onFirstHidden() {
        if (adapter == null) {
            adapter = new NormalAdapter<MsgCenterModel.ListEntity>(messages, R.layout.item_exam_layout) {
                @Override
                protected void convert(BaseViewHolder holder, int position) {
                    SimpleDraweeView simpleDraweeView = (SimpleDraweeView) holder.getView(R.id.rlvAvatar);
                    TextView tvName = (TextView) holder.getView(R.id.tvName);
                    TextView tvDate = (TextView) holder.getView(R.id.tvDate);
                    TextView tvContent = (TextView) holder.getView(R.id.tvContent);
                    TextView tvType = (TextView) holder.getView(R.id.tvType);
                    TextView tvTotalScore = (TextView) holder.getView(R.id.tvTotalScore);
                    TextView tvTotalTitle = (TextView) holder.getView(R.id.tvTotalTitle);
                    TextView tvClassAvgScore = (TextView) holder.getView(R.id.tvClassAvgScore);
                    TextView tvObject = (TextView) holder.getView(R.id.tvObject);
                    RecyclerView rlvScore = (RecyclerView) holder.getView(R.id.rlvScore);

                    // dataList is the list the adapter was built with, which is the same messages
                    // instance.
                    Utils.loadAvatar(simpleDraweeView.getContext(), dataList.get(position).getTeacher_name(), dataList.get(position).getSex() + "", simpleDraweeView, dataList.get(position).getAvatar(), 12);
                    tvDate.setText(Utils.formatTimeAgo(String.valueOf(dataList.get(position).getCreate())));
                    tvName.setText(dataList.get(position).getTeacher_name());
                    ExamModel examModel = dataList.get(position).getExamModel();
                    // Rows without an ExamModel get only avatar, date and name; their exam fields
                    // are not set here.
                    if (examModel != null) {
                        // Function 11 shows the total score and a grid of per-course results.
                        // Every other exam message (function 12) shows one named course's score
                        // and hides the grid.
                        if  (dataList.get(position).getFunction_id() == 11) {
                            tvTotalTitle.setText("总分：");
                            tvTotalScore.setText(Utils.formatScore(examModel.getTotal_score()));
                            rlvScore.setVisibility(View.VISIBLE);
                            if (examModel.getCourse() != null) {
                                bindCourses(examModel.getCourse(), rlvScore, dataList.get(position).getFunction_id(), position);
                            }
                        } else {
                            tvTotalTitle.setText(examModel.getCourse_name() + "得分：");
                            tvTotalScore.setText(Utils.formatScore(examModel.getScore()));
                            rlvScore.setVisibility(View.GONE);
                        }

                        tvType.setText(examModel.getType_name());
                        tvContent.setText(examModel.getName());
                        tvClassAvgScore.setText(Utils.formatScore(examModel.getClass_avg_score()));
                        tvObject.setText(examModel.getObject());
                    }
                }
            };
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Navigation needs four things: an ExamModel, a parameter that parses as JSON,
                    // function id 11 or 12, and a non-empty url. The url is appended to the API
                    // base url and passed as the "url" extra to RefreshWebActivity_.
                    if (messages.get(position).getExamModel() != null) {
                        try {
                            // only checks that the parameter is valid JSON
                            new JSONObject(messages.get(position).getParameter());
                            switch (messages.get(position).getFunction_id()) {
                                case 11:
                                case 12:
                                    if (!TextUtils.isEmpty(messages.get(position).getUrl())) {
                                        RefreshWebActivity_.intent(getActivity()).extra("url", HttpRequest.getApiBaseUrl(getActivity()) + messages.get(position).getUrl()).start();
                                    }
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            // A full redraw is used because handleData may both clear and append in place, so
            // item-level change notices would not match.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills one row's nested three-column grid with its courses. functionId and index are captured
     * so that tapping any course opens the parent message's url, not a page for that course.
     */
    private void bindCourses(final List<ExamModel.CourseEntity> courses, RecyclerView recyclerView, final int functionId, final int index) {
        NormalAdapter<ExamModel.CourseEntity> courseAdapter = new NormalAdapter<ExamModel.CourseEntity>(courses, R.layout.item_exam_course_layout) {
            @Override
            protected void convert(BaseViewHolder holder, int position) {
                TextView tvCourseName = (TextView) holder.getView(R.id.tvCourseName);
                TextView tvCourseScore = (TextView) holder.getView(R.id.tvCourseScore);

                tvCourseName.setText(courses.get(position).getName() + "：");
                // Type 1 courses show a formatted numeric score. Other types show a grade instead:
                // an empty score shows "-", exactly "0" shows the fail label, and anything else,
                // such as "85", shows the pass label.
                if (courses.get(position).getType() == 1) {
                    tvCourseScore.setText(Utils.formatScore(courses.get(position).getScore()));
                } else {
                    if (TextUtils.isEmpty(courses.get(position).getScore())) {
                        tvCourseScore.setText("-");
                    } else {
                        if (courses.get(position).getScore().equals("0")) {
                            tvCourseScore.setText("不合格");
                        } else {
                            tvCourseScore.setText("合格");
                        }
                    }
                }
            }
        };

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        // Auto-measure lets the nested grid size itself to its content inside the row.
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(courseAdapter);
        courseAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // bindCourses is called only from the function 11 branch, so a course click always
                // reaches this case.
                switch (functionId) {
                    case 11:
                    case 12:
                        if (!TextUtils.isEmpty(messages.get(index).getUrl())) {
                            RefreshWebActivity_.intent(getActivity()).extra("url", HttpRequest.getApiBaseUrl(getActivity()) + messages.get(index).getUrl()).start();
                        }
                        break;
                }
            }
        });
    }

}
