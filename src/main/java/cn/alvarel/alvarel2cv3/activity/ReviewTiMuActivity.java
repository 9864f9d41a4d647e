/*
 * Shows a course's wrong-question review set: it fetches the questions over HTTP, then shows one
 * question at a time in a two-row detail list, with a horizontal strip of numbered buttons below
 * for picking a question. On success, each question's option count becomes a list of unchecked
 * letter options taken from OPTIONS. An unanswered question shows option buttons and a commit
 * button. Committing grades the picked letters against the answer, writes the result into the
 * shared reviewModel, repaints the strip and redraws the question as answered. showQuestion and
 * showTitle read view fields that are only set once the detail rows are bound, so the rows must
 * bind before a strip tap is handled.
 */
package cn.alvarel.alvarel2cv3.activity;

import android.graphics.Color;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.BaseToolbarActivity;
import cn.alvarel.alvarel2cv3.adapter.NormalAdapter;
import cn.alvarel.alvarel2cv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2cv3.adapter.base.BaseAdapter;
import cn.alvarel.alvarel2cv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2cv3.response.BaseModel;
import cn.alvarel.alvarel2cv3.response.NormalCallBack;
import cn.alvarel.alvarel2cv3.response.ReviewModel;
import cn.alvarel.alvarel2cv3.utils.HttpRequest;
import cn.alvarel.alvarel2cv3.utils.Logger;
import cn.alvarel.alvarel2cv3.utils.ToastUtils;
import cn.alvarel.alvarel2cv3.utils.Utils;
import cn.alvarel.alvarel2cv3.widget.HtmlWrapWebView;
import cn.alvarel.alvarel2cv3.widget.MultiStateView;
import cn.alvarel.alvarel2cv3.widget.NumView;
import cn.alvarel.alvarel2cv3.wuxi.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 错题本复习页面
 */
@EActivity(R.layout.activity_review_layout)
public class ReviewTiMuActivity extends BaseToolbarActivity {

    /**
     * These three views are assigned by the subclass's onViewChanged before initData runs, so
     * initData can use them.
     */
    @ViewById(R.id.rlvDetail)
    RecyclerView detailRecycler;

    @ViewById(R.id.rlvBottom)
    RecyclerView bottomRecycler;

    @ViewById(R.id.multiStateView)
    MultiStateView stateView;

    /**
     * Created on the first load only; later loads just notify it.
     */
    private BaseAdapter detailAdapter;

    /**
     * These view fields are filled in when the detail rows bind (the title in row 0, the rest in
     * row 1) and stay null until then.
     */
    private TextView titleText;
    private TextView analyzeText;
    private TextView answerText;
    private TextView noAnalyzeText;
    private HorizontalScrollView myAnswerLayout;

    private HtmlWrapWebView bodyWebView;
    private HtmlWrapWebView analyzeWebView;
    private RecyclerView writeRecycler;

    private Button commitButton;
    /**
     * Wraps reviewModel.getList() itself, so is_right and selected changes show after a notify
     * with no rebuild.
     */
    private NormalAdapter<ReviewModel.ListEntity> bottomAdapter;
    private ReviewModel reviewModel;
    /**
     * While true, strip item 0 is drawn in the filled "current" style even though its selected
     * flag is never set. The first strip tap clears it for good.
     */
    private boolean autoSelectFirst = true;//自动选择第一题

    private String courseId;//班级科目id
    private String questionLimit;//题目个数
    private String questionRange;//错题范围
    private String questionType;
    private String courseName;//班级科目名称

    /**
     * Option letters. A question whose option count is 4 gets the prefix {"A","B","C","D"}.
     */
    private static final String[] OPTIONS = {"A", "B", "C", "D", "E", "F"};


    /**
     * Only delegates; the subclass sets the layout and triggers initData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The extras must be read before the request, since they become its parameters.
     */
    @AfterViews
    void initData() {

        readIntentExtras();
        loadReviewData();
    }

    private void readIntentExtras() {
        // getExtras() must be non-null here. course_id has no default and may be null, while the
        // other keys fall back to "".
        courseId = getIntent().getExtras().getString("course_id");
        questionLimit = getIntent().getExtras().getString("limit", "");
        questionRange = getIntent().getExtras().getString("range", "");
        questionType = getIntent().getExtras().getString("type", "");
        courseName = getIntent().getExtras().getString("course_name", "");

        setTitleText(courseName + "课堂错题本复习");
    }

    /**
     * 加载错题本复习页面数据
     */
    private void loadReviewData() {
        // onBefore shows a waiting indicator and onAfter dismisses it. The answer is routed to
        // onSuccess, onNoData or onFail, and each of these sets the matching MultiStateView state.
        HttpRequest.newRequest(this, "/mockjsdata/", "teaching/review")
                .with(this)
                .addParams("course_id", courseId)
                .addParams("limit", questionLimit)
                .addParams("term_id", "")
                .addParams("range", questionRange)
                .addParams("type", questionType)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel<ReviewModel>>() {
                    @Override
                    public void onSuccess(BaseModel<ReviewModel> o) {
                        showData(o);
                    }

                    @Override
                    public void onBefore() {
                        super.onBefore();
                        showWaiting();
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissProgress();
                    }

                    @Override
                    public void onNoData(ws_ret response) {
                        // Also reached from showData with a null argument when the list is empty;
                        // the argument is not used here.
                        stateView.setEmptyIcon(getString(R.string.icon_error_ben));
                        stateView.setEmptyMsg("暂无错题本");
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }

                    @Override
                    public void onFail(ws_ret response) {
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    // Switches to CONTENT first. An empty list then falls through to onNoData,
                    // which switches the view to EMPTY instead.
                    public void showData(BaseModel<ReviewModel> response) {
                        if (stateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                            stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        }
                        if (response == null) {
                            return;
                        }
                        // getData() must be non-null here. A null or empty list shows the empty
                        // state, as no data does, and sets up no lists.
                        if (response.getData().getList() == null || response.getData().getList().size() == 0) {
                            onNoData(null);
                            return;
                        }
                        // Gives each question a fresh list of unchecked options. For example, an
                        // option count of 3 yields A, B and C, all unchecked. Any earlier option
                        // list is replaced.
                        if (response.getData().getList() != null && response.getData().getList().size() != 0) {
                            for (int i = 0; i < response.getData().getList().size(); i++) {
                                String[] optionArray = Arrays.copyOfRange(OPTIONS, 0,
                                        response.getData().getList().get(i).getOption());
                                List<ReviewModel.ListEntity.OptionEntity> optionLists = new ArrayList<ReviewModel.ListEntity.OptionEntity>();
                                for (int j = 0; j < optionArray.length; j++) {
                                    optionLists.add(new ReviewModel.ListEntity.OptionEntity(optionArray[j], false));
                                }
                                response.getData().getList().get(i).setOptionLists(optionLists);

                            }

                        }

                        // reviewModel must be set before the adapters are built, because both read
                        // from it during binding.
                        reviewModel = response.getData();
                        setupDetailList();
                        setupBottomList();
                    }
                });
    }

    /**
     * 初始化题目详情列表
     */
    private void setupDetailList() {
        // The detail list always has exactly two rows: row 0 is the title and row 1 is the
        // question body with its answer area. The question on show is changed by redrawing into
        // the cached views, not by changing rows.
        if (detailAdapter == null) {
            detailAdapter = new BaseAdapter() {
                @Override
                protected void convert(BaseViewHolder holder, int position) {
                    switch (position) {
                        case 0:
                            bindTitleHolder(holder);
                            break;
                        case 1:
                            bindAnswerHolder(holder);
                            break;
                    }
                }

                @Override
                protected int getLayoutId(int viewType) {
                    // Any view type other than 0 or 1 returns layout id 0.
                    int layoutId = 0;
                    switch (viewType) {
                        case 0:
                            layoutId = R.layout.head_error_ben_title_layout;
                            break;
                        case 1:
                            layoutId = R.layout.item_guid_web_layout;
                            break;
                    }
                    return layoutId;
                }

                @Override
                public int getItemCount() {
                    return 2;
                }
            };

            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            layoutManager.setAutoMeasureEnabled(true);
            detailRecycler.setLayoutManager(layoutManager);
            detailRecycler.setHasFixedSize(true);
            detailRecycler.setAdapter(detailAdapter);
        } else {
            // Rebinding both rows runs bindTitleHolder and bindAnswerHolder again, which caches
            // the views anew and shows question 0.
            detailAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 绑定题目内容数据
     */
    private void bindAnswerHolder(BaseViewHolder holder) {
        // Caches row 1's views for showQuestion and showMyAnswers, then shows the first question.
        bodyWebView = (HtmlWrapWebView) holder.getView(R.id.webView_body);
        analyzeWebView = (HtmlWrapWebView) holder.getView(R.id.webView_Analyze);
        answerText = (TextView) holder.getView(R.id.tvAnswer);
        analyzeText = (TextView) holder.getView(R.id.tvAnalyze);
        myAnswerLayout = (HorizontalScrollView) holder.getView(R.id.llMyAnswer);
        commitButton = (Button) holder.getView(R.id.commitBtn);
        writeRecycler = (RecyclerView) holder.getView(R.id.rlvWrite);
        noAnalyzeText = (TextView) holder.getView(R.id.tvNoAnalyze);

        showQuestion(0);
    }

    /**
     * 根据是否作答切换显示布局状态
     */

    private void showQuestion(final int prosition) {
        // A non-empty is_right marks the question as already answered and picks the read-only
        // layout. An empty value picks the answering layout.
        bodyWebView.loadHtml(reviewModel.getList().get(prosition).getBody());

        if (!TextUtils.isEmpty(reviewModel.getList().get(prosition).getIs_right())) {
            // Answered: the answer, analysis and my-answer views are shown, and the commit button
            // and option list are hidden.
            answerText.setVisibility(View.VISIBLE);
            analyzeText.setVisibility(View.VISIBLE);
            myAnswerLayout.setVisibility(View.VISIBLE);
            commitButton.setVisibility(View.GONE);
            writeRecycler.setVisibility(View.GONE);
            answerText.setText("[答案] " + reviewModel.getList().get(prosition).getAnswer());
            // Shows the analysis HTML when there is some, and otherwise the "暂无解析" text in its
            // place.
            if (!TextUtils.isEmpty(reviewModel.getList().get(prosition).getAnalyze())) {
                analyzeWebView.setVisibility(View.VISIBLE);
                noAnalyzeText.setVisibility(View.GONE);

                analyzeWebView.loadHtml(reviewModel.getList().get(prosition).getAnalyze());
            } else {
                noAnalyzeText.setVisibility(View.VISIBLE);
                analyzeWebView.setVisibility(View.GONE);

                noAnalyzeText.setText("暂无解析");
            }
            // Reads myAnswerLists, which the commit handler below fills in.
            showMyAnswers(prosition);

        } else {
            // Unanswered: every answer view is hidden, then only the commit button and the option
            // list are shown again.
            noAnalyzeText.setVisibility(View.GONE);
            analyzeWebView.setVisibility(View.GONE);
            answerText.setVisibility(View.GONE);
            analyzeText.setVisibility(View.GONE);
            myAnswerLayout.setVisibility(View.GONE);
            commitButton.setVisibility(View.GONE);
            writeRecycler.setVisibility(View.GONE);

            commitButton.setVisibility(View.VISIBLE);
            writeRecycler.setVisibility(View.VISIBLE);
            // The answer is passed with commas stripped so that its length tells single from
            // multiple choice. "B" has length 1 and is single choice; "A,C" becomes "AC", which
            // has length 2 and is multiple choice.
            setupOptionList(writeRecycler, reviewModel.getList().get(prosition).getOptionLists(),
                    reviewModel.getList().get(prosition).getAnswer().replace(",", ""));
            // Each call sets a new listener that closes over this position, so the button always
            // grades the question currently shown.
            commitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //获取用户答案
                    if (!TextUtils.isEmpty(getSelectedAnswer(prosition))) {
                        //验证用户答案
                        String myAnswer = getSelectedAnswer(prosition);

                        // Each picked letter counts as right if the raw answer contains it. With
                        // answer "A,C" and the pick "AB", A gets 1 and B gets 0.
                        List<ReviewModel.ListEntity.MyAnswerEntity> myAnswerLists = new ArrayList<ReviewModel.ListEntity.MyAnswerEntity>();
                        for (int i = 0; i < myAnswer.length(); i++) {
                            //该选项是正确答案部分选项
                            ReviewModel.ListEntity.MyAnswerEntity myAnswerEntity = new ReviewModel.ListEntity.MyAnswerEntity();
                            if (reviewModel.getList().get(prosition).getAnswer().contains(String.valueOf(myAnswer.charAt(i)))) {
                                myAnswerEntity.setAnswer(String.valueOf(myAnswer.charAt(i)));
                                myAnswerEntity.setIsRight(1);
                            } else { //选的是完全的错误选项
                                myAnswerEntity.setAnswer(String.valueOf(myAnswer.charAt(i)));
                                myAnswerEntity.setIsRight(0);

                            }
                            myAnswerLists.add(myAnswerEntity);
                        }

                        // The picks are in option order, and this string is compared with the
                        // comma-less, upper-cased answer. "AC" against "A,C" sets is_right to "1",
                        // and "AB" sets it to "0". A correct set of letters written in a different
                        // order in the answer also gives "0".
                        StringBuffer buffer = new StringBuffer();
                        for (int i = 0; i < myAnswer.length(); i++) {
                            buffer.append(myAnswer.charAt(i));
                        }
                        Logger.log("jgoiago" + buffer.toString());
                        //将学生答案与正确答案匹配
                        if (buffer.toString().equals(reviewModel.getList().get(prosition).getAnswer().replace(",", "").toUpperCase())) {
                            //将是否正确状态回传
                            reviewModel.getList().get(prosition).setIs_right("1");

                        } else {
                            // Writing a non-empty is_right is what turns the question into the
                            // answered layout on the redraw below.
                            reviewModel.getList().get(prosition).setIs_right("0");
                        }
                        reviewModel.getList().get(prosition).setMyAnswerLists(myAnswerLists);
                        if (bottomAdapter != null) {
                            // Repaints the strip so this number takes its right or wrong color.
                            bottomAdapter.notifyDataSetChanged();
                        }
                        // Redraws the same question, now in the answered layout.
                        showQuestion(prosition);
                    } else {
                        // With nothing picked, nothing is written and the question stays
                        // unanswered.
                        ToastUtils.show(bottomRecycler, "至少选择一项");
                    }
                }
            });
        }


    }


    /**
     * 展示我的答案
     */
    private void showMyAnswers(int prosition) {
        // A HorizontalScrollView holds only one direct child, so the old row must be removed
        // before a new one is added.
        if (myAnswerLayout.getChildCount() != 0) {
            myAnswerLayout.removeAllViews();
        }
        LinearLayout myAnswerLinear = new LinearLayout(this);
        myAnswerLinear.setOrientation(LinearLayout.HORIZONTAL);

        // Letter chips get a 5dp right gap, and the result text gets 10dp.
        LinearLayout.LayoutParams minLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        minLp.rightMargin = Utils.dpToPx(this, 5);

        LinearLayout.LayoutParams resultLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        resultLp.rightMargin = Utils.dpToPx(this, 10);

        // One white chip per picked letter, on correct_bg when its isRight is 1 and on error_bg
        // otherwise.
        for (int i = 0; i < reviewModel.getList().get(prosition).getMyAnswerLists().size(); i++) {
            TextView contentText = new TextView(this);
            contentText.setText(reviewModel.getList().get(prosition).getMyAnswerLists().get(i).getAnswer());
            contentText.setTextColor(Color.parseColor("#FFFFFF"));
            contentText.setTextSize(16);
            contentText.setGravity(Gravity.CENTER);
            if (reviewModel.getList().get(prosition).getMyAnswerLists().get(i).getIsRight() == 1) {
                contentText.setBackgroundResource(R.drawable.correct_bg);
            } else {
                contentText.setBackgroundResource(R.drawable.error_bg);
            }

            contentText.setLayoutParams(minLp);
            myAnswerLinear.addView(contentText);
        }

        TextView resultText = new TextView(this);

        resultText.setTextSize(14);
        // Only called from the answered branch of showQuestion, where is_right is non-empty. "1"
        // shows green "正确", and any other value shows red "错误".
        if (reviewModel.getList().get(prosition).getIs_right().equals("1")) {
            resultText.setText("正确");
            resultText.setTextColor(Color.parseColor("#4CB636"));
        } else {
            resultText.setText("错误");
            resultText.setTextColor(Color.parseColor("#F15C80"));
        }

        resultText.setLayoutParams(resultLp);

        myAnswerLinear.addView(resultText);
        myAnswerLayout.addView(myAnswerLinear);

    }


    /***
     * 获取已选择的答案
     */
    private String getSelectedAnswer(int prosition) {
        // Concatenates the checked letters in option order; for example, A and C checked give
        // "AC". It returns "" when nothing is checked, which the commit handler treats as no pick.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < reviewModel.getList().get(prosition).getOptionLists().size(); i++) {
            if (reviewModel.getList().get(prosition).getOptionLists().get(i).isCheck()) {
                buffer.append(reviewModel.getList().get(prosition).getOptionLists().get(i).getOption());
            }

        }
        return buffer.toString();
    }

    /**
     * 绑定头部数据
     */

    private void bindTitleHolder(BaseViewHolder holder) {
        // Caches the title view for later strip taps, then shows the first question's title.
        titleText = (TextView) holder.getView(R.id.tvTitle);
        showTitle(0);
    }

    /**
     * 根据位置显示题目标题
     */
    private void showTitle(int prosition) {
        // Built as the question's source, a space, the course name, and then "课".
        titleText.setText(reviewModel.getList().get(prosition).getSource() + " " +
                reviewModel.getCourse() + "课");
    }


    /**
     * 适配选项布局
     */
    private void setupOptionList(RecyclerView writeRecycler, final List<ReviewModel.ListEntity.OptionEntity> optionLists,
                                 final String answer) {

        // A new adapter is built on each call, but it reads and writes the question's own
        // OptionEntity list. Checks therefore stay with the question when the user moves to
        // another one and back.
        final NormalAdapter<ReviewModel.ListEntity.OptionEntity> adapter = new NormalAdapter<ReviewModel.ListEntity.OptionEntity>
                (optionLists, R.layout.item_write_answer_layout) {
            @Override
            protected void convert(BaseViewHolder holder, int position) {
                NumView optionNum = (NumView) holder.getView(R.id.tvOption);
                optionNum.setNumText(optionLists.get(position).getOption());
                optionNum.setTextColor(ContextCompat.getColor(optionNum.getContext(), R.color.white));
                optionNum.setNeedOuter(false);
                // Checked options are shown in blue and unchecked ones in grey.
                if (optionLists.get(position).isCheck()) {
                    optionNum.setBackgroundColor(Color.parseColor("#7EB7E6"));
                } else {
                    optionNum.setBackgroundColor(Color.parseColor("#CCCCCC"));
                }
            }
        };

        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        manager.setAutoMeasureEnabled(true);
        writeRecycler.setHasFixedSize(true);
        writeRecycler.setLayoutManager(manager);
        writeRecycler.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                //多选题
                if (answer.length() != 1) {
                    // Multiple choice: the tap only toggles this option.
                    optionLists.get(position).setCheck(!optionLists.get(position).isCheck());
                } else {//单选题

                    // Single choice: every option is cleared first, so the tapped one always ends
                    // up checked, even if it was checked before.
                    for (int i = 0; i < optionLists.size(); i++) {
                        optionLists.get(i).setCheck(false);
                    }
                    optionLists.get(position).setCheck(!optionLists.get(position).isCheck());
                }
                // Redraws all options, since a single-choice tap can change more than one row.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 填充底部数据
     */
    private void setupBottomList() {
        // Each strip item is drawn from its question's selected flag and is_right. When selected,
        // the number is filled blue if unanswered, green if right and red if wrong. When not
        // selected, an unanswered number has a white fill with a grey outline and grey text, and
        // an answered one has a white fill with a green or red outline and matching text.
        if (bottomAdapter == null) {
            bottomAdapter = new NormalAdapter<ReviewModel.ListEntity>(reviewModel.getList(), R.layout.item_bottom_title_num_layout) {
                @Override
                protected void convert(BaseViewHolder holder, int prosition) {
                    NumView numView = (NumView) holder.getView(R.id.tvNum);
                    numView.setTextColor(ContextCompat.getColor(numView.getContext(), R.color.white));
                    // Numbers are shown 1-based, so position 0 is labelled "1".
                    numView.setNumText(String.valueOf(prosition + 1));
                    numView.setNeedOuter(true);
                    //选择状态
                    if (reviewModel.getList().get(prosition).isSelected()) {
                        numView.setTextColor(Color.parseColor("#FFFFFF"));
                        if (TextUtils.isEmpty(reviewModel.getList().get(prosition).getIs_right())) {
                            numView.setInnerBg(Color.parseColor("#7EB7E6"));
                            numView.setOuterBg(Color.parseColor("#7EB7E6"));

                        } else {
                            if (reviewModel.getList().get(prosition).getIs_right().equals("1")) {
                                numView.setInnerBg(Color.parseColor("#7ED321"));
                                numView.setOuterBg(Color.parseColor("#7ED321"));

                            } else {
                                numView.setInnerBg(Color.parseColor("#F15C80"));
                                numView.setOuterBg(Color.parseColor("#F15C80"));

                            }
                        }
                    } else {
                        if (TextUtils.isEmpty(reviewModel.getList().get(prosition).getIs_right())) {
                            numView.setInnerBg(Color.parseColor("#FFFFFF"));
                            numView.setOuterBg(Color.parseColor("#9B9B9B"));
                            numView.setTextColor(Color.parseColor("#9B9B9B"));
                        } else {
                            if (TextUtils.isEmpty(reviewModel.getList().get(prosition).getIs_right())) {
                                numView.setInnerBg(Color.parseColor("#FFFFFF"));
                                numView.setOuterBg(Color.parseColor("#7EB7E6"));
                            } else {
                                if (reviewModel.getList().get(prosition).getIs_right().equals("1")) {
                                    numView.setInnerBg(Color.parseColor("#FFFFFF"));
                                    numView.setOuterBg(Color.parseColor("#7ED321"));
                                    numView.setTextColor(Color.parseColor("#7ED321"));
                                } else {
                                    numView.setInnerBg(Color.parseColor("#FFFFFF"));
                                    numView.setOuterBg(Color.parseColor("#F15C80"));
                                    numView.setTextColor(Color.parseColor("#F15C80"));
                                }
                            }
                        }
                    }
                    //自动选择第一题
                    if (autoSelectFirst && prosition == 0) {
                        // Runs after the branches above and overrides them, drawing item 0 in the
                        // selected style until the first strip tap.
                        numView.setTextColor(Color.parseColor("#FFFFFF"));
                        if (TextUtils.isEmpty(reviewModel.getList().get(prosition).getIs_right())) {
                            numView.setInnerBg(Color.parseColor("#7EB7E6"));
                            numView.setOuterBg(Color.parseColor("#7EB7E6"));
                        } else {
                            if (reviewModel.getList().get(prosition).getIs_right().equals("1")) {
                                numView.setInnerBg(Color.parseColor("#7ED321"));
                                numView.setOuterBg(Color.parseColor("#7ED321"));

                            } else {
                                numView.setInnerBg(Color.parseColor("#F15C80"));
                                numView.setOuterBg(Color.parseColor("#F15C80"));

                            }
                        }

                    }
                }
            };
            LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            manager.setAutoMeasureEnabled(true);
            bottomRecycler.setHasFixedSize(true);
            bottomRecycler.setLayoutManager(manager);
            bottomRecycler.setAdapter(bottomAdapter);

            bottomAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // showTitle and showQuestion use the cached detail views, so the detail rows
                    // must already be bound. changeNotClickState runs before this item is marked
                    // selected, so the new mark is set last.
                    autoSelectFirst = false;
                    showTitle(position);
                    showQuestion(position);
                    reviewModel.changeNotClickState();
                    reviewModel.getList().get(position).setSelected(true);
                    bottomAdapter.notifyDataSetChanged();
                }
            });
        } else {
            // A later load only repaints the strip over the existing list reference.
            bottomAdapter.notifyDataSetChanged();
        }
    }
}
