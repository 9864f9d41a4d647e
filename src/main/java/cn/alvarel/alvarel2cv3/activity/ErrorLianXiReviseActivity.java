/*
 * Shows the wrong items of one exercise, reloading them from the server each time the list is
 * pulled to refresh. After the views bind, a first refresh is started 500 ms later, and every
 * refresh calls loadData, which requests error_item_list for exercise_id. A successful reply
 * refills questions and resets expanded to one false per question, then binds an outer two-row
 * list: row 0 shows the data extra as a title, and row 1 hosts a nested list of questions. Each
 * question row shows its answer and parse behind an expand toggle, plus links to its weike videos.
 * The links are laid out as hidden, one button or a two-column grid, by how many children the
 * question has.
 */
package cn.alvarel.alvarel2cv3.activity;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.BaseToolbarActivity;
import cn.alvarel.alvarel2cv3.adapter.NormalAdapter;
import cn.alvarel.alvarel2cv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2cv3.adapter.base.BaseAdapter;
import cn.alvarel.alvarel2cv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2cv3.response.BaseModel;
import cn.alvarel.alvarel2cv3.response.NormalCallBack;
import cn.alvarel.alvarel2cv3.response.WrongLianxiReviseModel;
import cn.alvarel.alvarel2cv3.utils.HttpRequest;
import cn.alvarel.alvarel2cv3.utils.Utils;
import cn.alvarel.alvarel2cv3.utils.ViewAnimator;
import cn.alvarel.alvarel2cv3.widget.HtmlWrapWebView;
import cn.alvarel.alvarel2cv3.widget.IconTextView;
import cn.alvarel.alvarel2cv3.widget.MultiStateView;
import cn.alvarel.alvarel2cv3.wuxi.R;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.fragment_wrongquestion)
public class ErrorLianXiReviseActivity extends BaseToolbarActivity {


    @ViewById(R.id.multiStateView)
    MultiStateView multiStateView;

    @ViewById(R.id.mWrongQuestionRefresh)
    MaterialRefreshLayout refreshLayout;

    @ViewById(R.id.mRecycleWrong)
    RecyclerView recyclerView;

    private BaseAdapter headAdapter;
    private NormalAdapter questionAdapter;

    private String courseName;
    private String functionName;
    /**
     * Title text shown in the header row of the outer list.
     */
    private String data;
    /**
     * Read with Bundle.getInt, so a missing extra gives 0 and that 0 is sent to the server.
     */
    private int exerciseId;

    /**
     * Inner list of questions; it is taken from row 1 of the outer list each time that row is
     * bound.
     */
    private RecyclerView courseRecycler;


    /**
     * Items of the latest successful load; the same list object is reused and refilled, so the
     * adapters built from it see new data.
     */
    private List<WrongLianxiReviseModel.ListEntity> questions = new ArrayList<>();
    /**
     * Per-question expand flags, index-aligned with questions; they are rebuilt on every
     * successful load, so every row starts collapsed.
     */
    private List<Boolean> expanded = new ArrayList<Boolean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent();
    }

    public void readIntent() {

        courseName = getIntent().getExtras().getString("course_name");
        data = getIntent().getExtras().getString("data");
        functionName = getIntent().getExtras().getString("function_name");
        exerciseId = getIntent().getExtras().getInt("exercise_id");
    }

    @AfterViews
    void initViews() {


        bindErrorRetry(refreshLayout, multiStateView);
        bindEmptyRetry(refreshLayout, multiStateView);

        // Starts in CONTENT, so the refresh layout is shown and can run the first refresh.
        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        setupRefresh();
        setTitleText(functionName + " " + courseName);

    }

    private void setupRefresh() {
        // The first load is deferred by 500 ms; autoRefresh fires the listener set below, which is
        // already in place by then because it is registered synchronously after this post.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }

        }, 500);

        // Only pull-to-refresh is used; the list is never paged.
        refreshLayout.setLoadMore(false);

        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadData();
            }
        });

    }

    public void loadData() {
        // Every call fetches the whole error list for the exercise; there is no paging state.
        HttpRequest.buildRequest(this, "6/", "exercise/error_item_list")
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", String.valueOf(exerciseId))
                .build()
                .execute(new NormalCallBack<BaseModel<WrongLianxiReviseModel>>() {
                    @Override
                    public void onSuccess(BaseModel<WrongLianxiReviseModel> model) {

                        handleModel(model);
                    }

                    @Override
                    public void onAfter() {
                        // onAfter stops the spinner and keeps load-more off after a reply.
                        super.onAfter();
                        refreshLayout.finishRefresh();

                        refreshLayout.setLoadMore(false);

                    }

                    @Override
                    public void onFail(ws_ret publicResponse) {

                        // A failed request replaces the list with the error view; the items of an
                        // earlier load stay in questions but are hidden.
                        refreshLayout.finishRefresh();

                        multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    public void handleModel(BaseModel<WrongLianxiReviseModel> model) {

                        // questions and expanded are cleared together, so their indexes stay
                        // aligned with the new items.
                        if (questions != null) {
                            questions.clear();
                        }
                        expanded.clear();
                        // A previous load may have left the EMPTY or ERROR view showing; switching
                        // back makes the refilled list visible.
                        if (multiStateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        }

                        // A null list is treated like an empty one and leads to the empty view
                        // below.
                        if (model.getData().getList() != null) {
                            questions.addAll(model.getData().getList());
                        }

                        if (questions.size() == 0 || questions == null) {
                            showEmpty();
                        } else {

                            // Example: three items give expanded = [false, false, false], so
                            // expanded.get(position) in the row binder stays in range.
                            for (int i = 0; i < questions.size(); i++) {

                                expanded.add(false);
                            }
                            setupHeadAdapter();
                        }
                    }

                    @Override
                    public void onNoData(ws_ret publicResponse) {
                        // A server reply with no data shows the same empty view as a list with
                        // zero items.
                        showEmpty();
                    }
                });
    }


    private void showEmpty() {

        multiStateView.setEmptyIcon(getString(R.string.icon_error_ben));
        multiStateView.setEmptyMsg("暂无错题本");
        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
    }

    private void setupHeadAdapter() {
        // On later loads the outer adapter already exists; notifying it rebinds row 1, which in
        // turn notifies the question adapter with the refilled list.
        if (headAdapter != null) {
            headAdapter.notifyDataSetChanged();
        } else {
            headAdapter = new BaseAdapter() {
                @Override
                protected int getLayoutId(int viewType) {
                    // Any view type other than 0 or 1 yields 0 as the layout id.
                    int itemType = 0;
                    switch (viewType) {
                        case 0:
                            itemType = R.layout.head_error_ben_liaxi_layout;
                            break;

                        case 1:
                            itemType = R.layout.activity_wrongcourse_list;
                            break;
                    }
                    return itemType;
                }

                @Override
                protected void convert(BaseViewHolder holder, int position) {
                    // The rows are chosen by position: 0 is the title row and 1 is the row that
                    // hosts the question list.
                    switch (position) {
                        case 0:
                            TextView tvTitlee = (TextView) holder.getView(R.id.tvTitlee);
                            tvTitlee.setText(data);
                            break;
                        case 1:
                            courseRecycler = (RecyclerView) holder.getView(R.id.wrongCourseRecycle);
                            setupQuestionAdapter();
                            break;
                    }
                }

                @Override
                public int getItemCount() {
                    // The outer list always has exactly these two rows, whatever the number of
                    // questions.
                    return 2;
                }
            };

            Utils.setupLinearLayout(this, recyclerView);
            recyclerView.setAdapter(headAdapter);
        }

    }

    private void setupQuestionAdapter() {
        // The question adapter is created once over the shared questions list; later binds only
        // notify it.
        if (questionAdapter != null) {
            questionAdapter.notifyDataSetChanged();
        } else {
            questionAdapter = new NormalAdapter<WrongLianxiReviseModel.ListEntity>(questions, R.layout.item_wrong_lianxi_revise) {
                @Override
                protected void convert(BaseViewHolder holder, final int position) {
                    TextView tvTitleNum = (TextView) holder.getView(R.id.tvTitleNum);

                    final HtmlWrapWebView webView = (HtmlWrapWebView) holder.getView(R.id.webView_Content);
                    final TextView tvWeikeOne = (TextView) holder.getView(R.id.rlWeikeOneTitle);
                    RelativeLayout rlWeikeOne = (RelativeLayout) holder.getView(R.id.rlWeikeOne);
                    LinearLayout rlWeikeDouble = (LinearLayout) holder.getView(R.id.rlWeikeDouble);
                    RecyclerView zhutiRecycle = (RecyclerView) holder.getView(R.id.itemWeikeRecycle);


                    final RelativeLayout rlAnswerJiexi = (RelativeLayout) holder.getView(R.id.rlAnswerJiexi);
                    final TextView tvAnswer = (TextView) holder.getView(R.id.tvAnswer);

                    final HtmlWrapWebView webView_Jiexi = (HtmlWrapWebView) holder.getView(R.id.webView_Jiexi);

                    // 解析布局缩放
                    LinearLayout llExpan = (LinearLayout) holder.getView(R.id.expanLayout);
                    final IconTextView iconExpand = (IconTextView) holder.getView(R.id.iconExpand);
                    // Rows are recycled, so the visibility and the icon are reset from the stored
                    // flag on every bind and not kept from an earlier item.
                    rlAnswerJiexi.setVisibility(expanded.get(position) ? View.VISIBLE : View.GONE);
                    iconExpand.setText(expanded.get(position) ? R.string.icon_wrong_detail_collapse : R.string.icon_wrong_detail_expand);

                    tvTitleNum.setText(questions.get(position).getNumber() + ".");


                    webView.loadHtml(questions.get(position).getTitle());

                    // No answer: the answer line is hidden, and the toggle appears only if there
                    // is a parse to reveal.
                    if (TextUtils.isEmpty(questions.get(position).getAnswer())) {

                        tvAnswer.setVisibility(View.GONE);


                        if (TextUtils.isEmpty(questions.get(position).getParse())) {

                            // Neither answer nor parse: both the detail block and its toggle are
                            // hidden, so the row cannot be expanded.
                            rlAnswerJiexi.setVisibility(View.GONE);
                            llExpan.setVisibility(View.GONE);
                        } else {

                            llExpan.setVisibility(View.VISIBLE);
                            webView_Jiexi.loadHtml(questions.get(position).getParse());
                        }
                    } else {

                        tvAnswer.setVisibility(View.VISIBLE);
                        llExpan.setVisibility(View.VISIBLE);
                        tvAnswer.setText("［答案］" + questions.get(position).getAnswer());
                        // With an answer present, the detail block always has content: the parse,
                        // or the placeholder text when the parse is empty.
                        webView_Jiexi.loadHtml(TextUtils.isEmpty(questions.get(position).getParse()) ? "暂无解析" : questions.get(position).getParse());
                    }


                    // Zero children means the question may have a single weike key of its own; if
                    // that is empty too, no video link is shown.
                    if (questions.get(position).getWeike_child() == null || questions.get(position).getWeike_child().size() == 0) {


                        if (TextUtils.isEmpty(questions.get(position).getWeike())) {

                            rlWeikeOne.setVisibility(View.GONE);
                            rlWeikeDouble.setVisibility(View.GONE);
                        } else {

                            rlWeikeOne.setVisibility(View.VISIBLE);
                            rlWeikeDouble.setVisibility(View.GONE);

                            // The number label is hidden here because there is no child number to
                            // show.
                            tvWeikeOne.setVisibility(View.GONE);
                            rlWeikeOne.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    WeikeAcitivity_.createIntent(ErrorLianXiReviseActivity.this)
                                            .extra("weike_key", questions.get(position).getWeike())
                                            .start();
                                }
                            });
                        }

                    } else if (questions.get(position).getWeike_child().size() == 1) {

                        // Exactly one child: the single button shows that child's number and opens
                        // it by its uuid.
                        rlWeikeOne.setVisibility(View.VISIBLE);
                        rlWeikeDouble.setVisibility(View.GONE);

                        tvWeikeOne.setVisibility(View.VISIBLE);
                        tvWeikeOne.setText(questions.get(position).getWeike_child().get(0).getNumber() + ".");

                        rlWeikeOne.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                WeikeAcitivity_.createIntent(ErrorLianXiReviseActivity.this)
                                        .extra("weike_key", questions.get(position).getWeike_child().get(0).getUuid())
                                        .start();
                            }
                        });


                    } else {

                        // Two or more children are shown in a grid, each cell opening its own
                        // video.
                        rlWeikeDouble.setVisibility(View.VISIBLE);
                        rlWeikeOne.setVisibility(View.GONE);

                        setupWeikeAdapter(zhutiRecycle, position);
                    }


                    // position is fixed when the row is bound, so each click handler flips only
                    // the flag of its own question.
                    llExpan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The loop only acts where i equals position; its result matches
                            // reading and flipping expanded at position directly.
                            for (int i = 0; i < expanded.size(); i++) {

                                if (i == position) {
                                    // The current flag picks the direction: an expanded row
                                    // collapses, a collapsed row expands, and then the flag is
                                    // flipped to match.
                                    if (expanded.get(i)) {

                                        iconExpand.setText(R.string.icon_wrong_detail_expand);
                                        ViewAnimator.collapse(rlAnswerJiexi);
                                    } else {

                                        iconExpand.setText(R.string.icon_wrong_detail_collapse);
                                        ViewAnimator.expand(rlAnswerJiexi);
                                    }

                                    expanded.set(i, !expanded.get(i));
                                }
                            }
                        }
                    });
                }
            };

            // Only runs when the adapter is first made; courseRecycler was just taken from row 1,
            // so it is the hosting view.
            Utils.setupLinearLayout(this, courseRecycler);
            courseRecycler.setAdapter(questionAdapter);
        }
    }

    /**
     * The children of the question at position are captured when the grid is bound, so the bind
     * code and the click handler read that question's children even after a refresh.
     */
    private void setupWeikeAdapter(RecyclerView recycle, final int position) {
        final List<WrongLianxiReviseModel.ListEntity.WeikeChildEntity> children = questions.get(position).getWeike_child();
        // Each cell shows only the child's number followed by a dot.
        NormalAdapter weikeAdapter = new NormalAdapter<WrongLianxiReviseModel.ListEntity.WeikeChildEntity>(children, R.layout.item_errorweike_zhuguan) {
            @Override
            protected void convert(BaseViewHolder holder, int childPosition) {
                TextView tvNum = (TextView) holder.getView(R.id.tvNum);
                tvNum.setText(children.get(childPosition).getNumber() + ".");
            }
        };

        weikeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int childPosition) {

                // Each cell opens the weike screen keyed by that child's uuid.
                WeikeAcitivity_.createIntent(ErrorLianXiReviseActivity.this)
                        .extra("weike_key", children.get(childPosition).getUuid())
                        .start();
            }
        });

        // Two columns per row; for example, five children take three rows, with the last row half
        // full.
        Utils.setupGridLayout(this, recycle, 2);
        recycle.setAdapter(weikeAdapter);
    }
}
