/*
 * Shows a paged list of a course's error-book exercises and opens the one the user taps.
 * newInstance packs the course id and two names into arguments, and onCreate reads them back. Once
 * the views are bound, init wires the retry handlers, shows the content state and schedules an
 * automatic refresh. A refresh or a load-more calls loadData, whose callback merges each page into
 * the shared list, stores the server's page and total, and then shows either the empty state or
 * the list from showList. The row adapter reads that same list by position, and each row with
 * wrong answers gets a grid of numbered cells built by loadErrorNumbers.
 */
package cn.alvarel.alvarel2cv3.fragment;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.BaseFragment;
import cn.alvarel.alvarel2cv3.activity.LianXiCommitActivity_;
import cn.alvarel.alvarel2cv3.adapter.NormalAdapter;
import cn.alvarel.alvarel2cv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2cv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2cv3.response.BaseModel;
import cn.alvarel.alvarel2cv3.response.NormalCallBack;
import cn.alvarel.alvarel2cv3.response.WrongLianXiModel;
import cn.alvarel.alvarel2cv3.utils.HttpRequest;
import cn.alvarel.alvarel2cv3.utils.ToastUtils;
import cn.alvarel.alvarel2cv3.utils.Utils;
import cn.alvarel.alvarel2cv3.widget.MultiStateView;
import cn.alvarel.alvarel2cv3.wuxi.R;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Bound to fragment_wrongquestion, the same layout WrongQuestionFragment uses, so both look up
 * their views under the same ids.
 */
@EFragment(R.layout.fragment_wrongquestion)
public class WrongLianXiFragment extends BaseFragment {

    @ViewById(R.id.multiStateView)
    MultiStateView multiStateView;
    @ViewById(R.id.mWrongQuestionRefresh)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.mRecycleWrong)
    RecyclerView recyclerView;

    /**
     * Current page, counted from 1. It is set to 1 on refresh, raised before a load-more, lowered
     * again if that load-more fails, and overwritten by the page the server reports on success.
     */
    private int page;
    /**
     * Total item count from the server's pagination, which together with page decides whether a
     * load-more may run; it stays 0 until the first non-empty reply.
     */
    private int total;

    private NormalAdapter adapter;
    /**
     * Rows backing the list adapter. A refresh clears it and every successful reply appends to it,
     * and the adapter only shows those changes after notifyDataSetChanged.
     */
    private ArrayList<WrongLianXiModel.ListEntity> list = new ArrayList<>();
    private String courseId;
    /**
     * Grid inside the row bound most recently. convert sets it just before calling
     * loadErrorNumbers, which reads it, so that call must come after the assignment.
     */
    private RecyclerView errorRecyclerView;

    private String functionName;
    private String courseName;

    /**
     * Returns the binding subclass rather than this class, so the annotated views get found and
     * init runs; the three values travel as arguments under the keys that loadArguments reads.
     */
    public static WrongLianXiFragment_ newInstance(String courseId, String functionName, String courseName) {
        Bundle args = new Bundle();
        args.putString("course_id", courseId);
        args.putString("function_name", functionName);
        args.putString("course_name", courseName);
        WrongLianXiFragment_ fragment = new WrongLianXiFragment_();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the arguments here, so courseId and the names are set before the delayed refresh
        // first calls loadData.
        loadArguments();
    }

    @AfterViews
    void init() {
        bindErrorRetry(refreshLayout, multiStateView);
        bindEmptyRetry(refreshLayout, multiStateView);
        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        setupRefresh();
    }

    private void setupRefresh() {
        // Runs refreshLayout.autoRefresh() 500 ms later on the layout's message queue, not inside init.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);
        // Load-more is enabled from the start, and onAfter turns it back on after each full
        // refresh.
        refreshLayout.setLoadMore(true);

        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout refreshLayout) {
                // Resets paging before the request, because loadData sends the page field as the
                // page parameter.
                WrongLianXiFragment.this.page = 1;
                loadData(1);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Pages hold 30 items here. With total 65, page 2 gives 60 < 65, so page 3 is
                // fetched; page 3 gives 90 >= 65, so only the toast shows and the spinner stops.
                if (page * 30 >= total) {
                    ToastUtils.show(refreshLayout, "没有更多数据");
                    refreshLayout.finishRefreshLoadMore();
                    return;
                }
                // Raised before loadData because the request reads page; onFail lowers it again if
                // this load-more fails.
                page++;
                loadData(2);
            }
        });
    }

    /**
     * Expects the bundle that newInstance builds; a key that is absent leaves its field null.
     */
    public void loadArguments() {
        courseId = getArguments().getString("course_id");
        functionName = getArguments().getString("function_name");
        courseName = getArguments().getString("course_name");
    }

    /**
     * 基础列表数据请求
     *
     * @param loadType 请求类型
     */
    public void loadData(final int loadType) {
        Log.i("jtygwsgdg", "getLianXiData: grade_id" + Utils.getPersonal(getActivity()).getDetails().getGrade_id() + "courseid" + courseId);

        // Asks for this course's error book at the user's grade. loadType 1 replaces the list and
        // 2 appends the next page.
        HttpRequest.newRequest(getActivity(), "6/", "exercise/errorbook_list")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("course_id", courseId)
                .addParams("paging_type", "2")
                .addParams("grade_id", Utils.getPersonal(getActivity()).getDetails().getGrade_id()+ "")
                .addParams("page", String.valueOf(page))
                .build()
                .execute(new NormalCallBack<BaseModel<WrongLianXiModel>>() {

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        if (loadType == 2) {
                            refreshLayout.finishRefreshLoadMore();
                        } else {
                            refreshLayout.finishRefresh();
                            refreshLayout.setLoadMore(true);

                        }
                    }

                    @Override
                    public void onSuccess(BaseModel<WrongLianXiModel> object) {
                        handleData(object);
                    }

                    @Override
                    public void onFail(ws_ret failRet) {
                        refreshLayout.finishRefreshing();
                        // A failed load-more keeps the rows shown and takes back the page it
                        // raised, so the next load-more asks for the same page.
                        if (loadType == 2) {
                            page--;
                            return;
                        }
                        multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    public void handleData(BaseModel<WrongLianXiModel> model) {

                        // A refresh drops the old rows first and swaps any error or empty screen
                        // for the content view, so a good reply after a failure shows the list
                        // again.
                        if (loadType == 1) {
                            if (list != null)
                                list.clear();

                            if (multiStateView.getViewState() != MultiStateView.ViewState.CONTENT)
                                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        }

                        // A null list from the server adds nothing, and on a load-more the earlier
                        // rows stay.
                        if (model.getData().getList() != null) {
                            list.addAll(model.getData().getList());
                        }
                        if (list.size() == 0 || list == null) {
                            showEmpty();
                        } else {
                            // page and total change only when the list is non-empty; they then
                            // drive the next load-more check.
                            page = model.getData().getPagenation().getPage();
                            total = model.getData().getPagenation().getTotal();
                            showList();
                        }
                    }

                    @Override
                    public void onNoData(ws_ret failRet) {
                        // No data on a load-more only stops the spinner and keeps the rows; on a
                        // refresh the empty screen is shown over whatever rows the list still
                        // holds.
                        if (loadType == 2) {
                            refreshLayout.finishRefreshLoadMore();
                        } else {
                            showEmpty();
                        }
                    }
                });
    }

    /**
     * Sets the error-book icon and message on the empty view before switching to it.
     */
    private void showEmpty() {
        multiStateView.setEmptyIcon(getString(R.string.icon_error_ben));
        multiStateView.setEmptyMsg("暂无错题本");
        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
    }

    /**
     * The adapter is built over the shared list once for each list view, so a view made again
     * while this fragment lives on gets one too. Later calls only notify it that the contents
     * changed.
     */
    private void showList() {
        // Runs on every call, outside the branch that builds the adapter once.
        Utils.setupLinearLayout(getActivity(), recyclerView);

        if (adapter != null && recyclerView.getAdapter() == adapter) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new NormalAdapter<WrongLianXiModel.ListEntity>(list, R.layout.item_wrong_lianxilist) {
                @Override
                protected void convert(BaseViewHolder holder, final int position) {

                    SimpleDraweeView avatar = holder.getView(R.id.item_wronglx_avatar);
                    TextView nameText = holder.getView(R.id.item_wronglx_name);
                    TextView timeText = holder.getView(R.id.item_wronglx_time);
                    ImageView ivError = holder.getView(R.id.item_wronglx_img);
                    TextView contentText = holder.getView(R.id.item_wronglx_content);
                    TextView startEndText = holder.getView(R.id.item_wronglx_timestartend);
                    TextView statusText = holder.getView(R.id.item_wronglx_errortext);
                    errorRecyclerView = holder.getView(R.id.item_wronglx_erroritemrecycle);

                    Utils.loadAvatar(avatar.getContext(), list.get(position).getTeacher_name(), list.get(position).getSex() + "", avatar, list.get(position).getAvatar(), 20);

                    // Null or empty err_numbers shows the green "全部正确" text and an empty grid;
                    // otherwise the grid is filled and the text is cleared. A recycled row keeps
                    // neither from another row.
                    if (list.get(position).getErr_numbers() == null || list.get(position).getErr_numbers().size() == 0) {
                        statusText.setText(Html.fromHtml("<font color=#4CB636>全部正确</font>"));
                        errorRecyclerView.setAdapter(null);
                    } else {
                        statusText.setText("");
                        loadErrorNumbers(position);
                    }

                    nameText.setText(list.get(position).getTeacher_name());
                    timeText.setText(Utils.formatDate(String.valueOf(list.get(position).getCreated()), 2));
                    // The marker image shows only when is_errbook is 1; any other value hides it
                    // without keeping its space.
                    ivError.setVisibility(list.get(position).getIs_errbook() == 1 ? View.VISIBLE : View.GONE);
                    contentText.setText(list.get(position).getContent());
                    // Start and end times both use format 4 and are joined with a tilde, while the
                    // creation time above uses format 2.
                    startEndText.setText(Utils.formatDate(String.valueOf(list.get(position).getStart_time()), 4) + "~" + Utils.formatDate(String.valueOf(list.get(position).getEnd_time()), 4));

                }
            };
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Opens the exercise screen for the tapped row with activity_key 1, passing
                    // the row's exercise id and error-book flag along with this fragment's two
                    // names.
                    LianXiCommitActivity_
                            .intent(WrongLianXiFragment.this.getActivity())
                            .extra("activity_key", 1)
                            .extra("exercise_id", list.get(position).getExercise_id())
                            .extra("function_name", functionName)
                            .extra("course_name", courseName)
                            .extra("is_error_ben", list.get(position).getIs_errbook())
                            .start();
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Fills the current row's grid with that row's err_numbers. index is the row position,
     * captured so that each cell reads list.get(index).
     */
    private void loadErrorNumbers(final int index) {

        // The column count is the screen width less 50, divided by dpToPx of 44 and floored; for
        // example a width of 1080 and a dpToPx result of 132 give 1030 / 132 = 7.8, so 7 columns.
        Utils.setupGridLayout(getActivity(), errorRecyclerView, (int) Math.floor((Utils.getScreenWidth(getActivity()) - 50) / Utils.dpToPx(getActivity(), 44)));

        NormalAdapter<WrongLianXiModel.ListEntity.ErrNumbersEntity> errorAdapter = new NormalAdapter<WrongLianXiModel.ListEntity.ErrNumbersEntity>(list.get(index).getErr_numbers(), R.layout.item_wrong_lianxierror) {
            @Override
            protected void convert(BaseViewHolder holder, final int position) {
                TextView tv = holder.getView(R.id.item_wronglx_error);


                tv.setText(list.get(index).getErr_numbers().get(position).getNumber());

                // A color of 1 gives the red background, and any other value gives the yellow one.
                tv.setBackground(list.get(index).getErr_numbers().get(position).getColor() == 1 ? ContextCompat.getDrawable(getActivity(), R.drawable.wrong_lianxierror_red) : ContextCompat.getDrawable(getActivity(), R.drawable.wrong_lianxierror_yellow)
                );

            }
        };
        errorRecyclerView.setAdapter(errorAdapter);
    }
}
