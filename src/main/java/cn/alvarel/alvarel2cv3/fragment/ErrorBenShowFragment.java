/*
 * Loads one lesson's wrong questions from a single request and shows them one at a time, with a
 * strip of question numbers below for switching. loadData sends the request. On success, each
 * student answer is split into letter chips marked right or wrong, and the result is stored in
 * detail. onFirstHidden and setupNumList then build both lists on the first load and only refresh
 * them on later loads. The question row caches its views in fields when bound, and showQuestion
 * writes into those cached views, so a tap on the strip works only after that row has been bound.
 * Selection is drawn from each question's selected flag, plus initialHighlight for the first
 * question before any tap.
 */
package cn.alvarel.alvarel2cv3.fragment;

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
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.BaseLazyFragment;
import cn.alvarel.alvarel2cv3.activity.ErrorBenActivity;
import cn.alvarel.alvarel2cv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2cv3.adapter.base.BaseAdapter;
import cn.alvarel.alvarel2cv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2cv3.response.BaseModel;
import cn.alvarel.alvarel2cv3.response.ErrorDetailModel;
import cn.alvarel.alvarel2cv3.response.NormalCallBack;
import cn.alvarel.alvarel2cv3.utils.HttpRequest;
import cn.alvarel.alvarel2cv3.utils.Utils;
import cn.alvarel.alvarel2cv3.widget.HtmlWrapWebView;
import cn.alvarel.alvarel2cv3.widget.MultiStateView;
import cn.alvarel.alvarel2cv3.widget.NumView;
import cn.alvarel.alvarel2cv3.widget.smoothscroll.BaseSmoothAdapter;
import cn.alvarel.alvarel2cv3.widget.smoothscroll.ScrollHelper;
import cn.alvarel.alvarel2cv3.widget.smoothscroll.ScrollLinearLayoutManager;
import cn.alvarel.alvarel2cv3.widget.smoothscroll.SnapType;
import cn.alvarel.alvarel2cv3.wuxi.R;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the wrong questions of a lesson, used by {@link ErrorBenActivity}.
 */
@EFragment(R.layout.fragment_error_ben_show_layout)
public class ErrorBenShowFragment extends BaseLazyFragment {
    /**
     * Switches between the content, empty and error states.
     */
    @ViewById(R.id.multiStateView)
    MultiStateView stateView;

    /**
     * Vertical list with two rows: row 0 is the title and row 1 is the current question.
     */
    @ViewById(R.id.rlvDetail)
    RecyclerView detailList;

    /**
     * The bottom list with the number of every question.
     */
    @ViewById(R.id.rlvBottom)
    RecyclerView bottomList;
    /**
     * These views are filled by bindAnswerHolder each time row 1 of the detail list is bound. They
     * stay null until then, and showQuestion reads all of them.
     */
    private HtmlWrapWebView bodyWebView;
    private HtmlWrapWebView analyzeWebView;
    private TextView answerText;
    private TextView analyzeText;
    private TextView noAnalyzeText;
    private HorizontalScrollView myAnswerScroll;
    /**
     * Both values come from the arguments and are sent as request parameters.
     */
    private String type;
    private String lessonId;
    /**
     * Set only when a load succeeds with a non-null model. Every binder below reads it, and both
     * adapters are created after it is set.
     */
    private ErrorDetailModel detail;

    /**
     * Adapter of the detail list: the title and the current question.
     */
    private BaseAdapter questionAdapter;
    /**
     * One item per question. Tapping an item shows that question in the detail list.
     */
    private BaseSmoothAdapter numAdapter;

    /**
     * Stays true until the first tap on the strip. While it is true, item 0 is drawn filled
     * whatever its selected flag says, so the first question looks selected right after a load.
     */
    private boolean initialHighlight = true;

    /**
     * Creates a new instance and saves the arguments to its <code>Bundle</code>.
     */
    public static ErrorBenShowFragment_ newInstance(String type, String lessonId) {
        // Returns the subclass, which injects the views. The "type" and "lesson_id" keys must
        // match the ones read in onCreate.
        ErrorBenShowFragment_ fragment = new ErrorBenShowFragment_();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("lesson_id", lessonId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reads the arguments set in {@link #newInstance(String, String)}.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This assumes the fragment was made through newInstance. Without arguments getArguments()
        // returns null and these reads throw.
        lessonId = getArguments().getString("lesson_id");
        type = getArguments().getString("type");
    }

    /**
     * Each call sends a new request. Later loads reuse both adapters and only refresh them.
     */
    @Override
    protected void loadData() {
        loadDataOnce();
    }

    /**
     * Visibility changes do nothing in this fragment.
     */
    @Override
    protected void onVisible() {
    }

    @Override
    protected void onInvisible() {
    }

    private void loadDataOnce() {
        // The parameters lesson_id and type select the review data. The callback shows a waiting
        // indicator before the request and dismisses it afterwards, and maps the outcomes to
        // content, empty or error states.
        HttpRequest.newRequest(getActivity(), "/mockjsdata/", "teaching/review_lesson")
                .with(this)
                .addParams("lesson_id", lessonId)
                .addParams("type", type)
                .addHeader("k12av", "1.1")
                .build().execute(new NormalCallBack<BaseModel<ErrorDetailModel>>() {
            @Override
            public void onSuccess(BaseModel<ErrorDetailModel> m) {
                onDetailLoaded(m);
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
            public void onNoData(ws_ret msg) {
                // "暂无错题本" is the empty-state message meaning there is no wrong-question book yet.
                stateView.setEmptyIcon(getString(R.string.icon_error_ben));
                stateView.setEmptyMsg("暂无错题本");
                stateView.setViewState(MultiStateView.ViewState.EMPTY);
            }

            @Override
            public void onFail(ws_ret ex) {
                // A failure only switches the state. detail and both lists keep whatever an
                // earlier load left in them.
                stateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            public void onDetailLoaded(BaseModel<ErrorDetailModel> m) {
                // The view switches to the content state before the model is checked, so a null m
                // still shows content, with whatever the lists already held.
                if (stateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                    stateView.setViewState(MultiStateView.ViewState.CONTENT);
                }
                // When m is not null, m.getData() is assumed to be non-null as well.
                if (m != null) {
                    if (m.getData().getQuestions() != null && m.getData().getQuestions().size() != 0) {
                        for (int i = 0; i < m.getData().getQuestions().size(); i++) {
                            // Questions with an empty student answer get no answer list, and
                            // showQuestion draws the blank-answer chip for them instead.
                            if (!TextUtils.isEmpty(m.getData().getQuestions().get(i).getAnswer_student())) {
                                //将答案信息转化为数组 以便和学生答案进行对比
                                m.getData().getQuestions().get(i).setAnswer_student(m.getData().getQuestions().get(i).getAnswer_student().replace(",", ""));
                                // Commas are stripped from both strings so that each remaining
                                // character is one choice, for example "A,C" becomes "AC".
                                // getAnswer() is assumed to be non-null whenever the student
                                // answered.
                                m.getData().getQuestions().get(i).setAnswer(m.getData().getQuestions().get(i).getAnswer().replace(",", ""));
                                List<ErrorDetailModel.QuestionsEntity.AnswerEntity> templist = new ArrayList<>();
                                // Each student letter becomes one chip. It is marked right if the
                                // correct answer contains it, and order is ignored. Example:
                                // answer "AC" and student "AB" give chip A with is_right 1 and
                                // chip B with is_right 0. Correct letters the student left out get
                                // no chip, and a repeated student letter gives a repeated chip.
                                for (int j = 0; j < m.getData().getQuestions().get(i).getAnswer_student().length(); j++) {
                                    ErrorDetailModel.QuestionsEntity.AnswerEntity student = new ErrorDetailModel.QuestionsEntity.AnswerEntity();
                                    if (m.getData().getQuestions().get(i).getAnswer().contains(String.valueOf(m.getData().getQuestions().get(i).getAnswer_student().charAt(j)))) {
                                        student.setAnswer(String.valueOf(m.getData().getQuestions().get(i).getAnswer_student().charAt(j)));
                                        student.setIs_right(1);
                                    } else {
                                        student.setAnswer(String.valueOf(m.getData().getQuestions().get(i).getAnswer_student().charAt(j)));
                                        student.setIs_right(0);
                                    }
                                    templist.add(student);
                                }
                                // showAnswerChips reads this list later.
                                m.getData().getQuestions().get(i).setAnswerLists(templist);
                            }
                        }
                    }
                    // The answers are rewritten before the model is stored, so every binder sees
                    // the comma-free strings and the chip lists.
                    detail = m.getData();
                    onFirstHidden();
                    // After the number strip is built, the host is cast to ErrorBenActivity and
                    // given the same date, weekday and course text as the title row. Any other
                    // host activity makes that cast throw.
                    setupNumList();
                    ((ErrorBenActivity) getActivity()).setTag(detail.getDate() + " " + detail.getWeekday() + " " + detail.getCourse() + "课");
                }
            }
        });
    }

    private void onFirstHidden() {
        // The first load creates the adapter and its layout manager. Later loads only rebind both
        // rows, which also shows question 0 again.
        if (questionAdapter == null) {
            questionAdapter = new BaseAdapter() {
                @Override
                protected void convert(BaseViewHolder holder, int position) {
                    // Only positions 0 and 1 exist, because getItemCount returns 2.
                    switch (position) {
                        case 0:
                            bindTitle(holder);
                            break;
                        case 1:
                            bindAnswerHolder(holder);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                protected int getLayoutId(int position) {
                    switch (position) {
                        case 0:
                            return R.layout.head_error_ben_title_layout;
                        case 1:
                            return R.layout.item_guid_web_layout;
                        default:
                            // Unreachable while the item count is 2.
                            return 0;
                    }
                }

                @Override
                public int getItemCount() {
                    return 2;
                }
            };
            LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            // Auto-measure lets the vertical list size itself to the height of its content.
            manager.setAutoMeasureEnabled(true);
            detailList.setLayoutManager(manager);
            // This tells the list that adapter changes never change its own size.
            detailList.setHasFixedSize(true);
            detailList.setAdapter(questionAdapter);
        } else {
            questionAdapter.notifyDataSetChanged();
        }
    }

    private void bindAnswerHolder(BaseViewHolder holder) {
        // The views are re-fetched on every bind, so the fields always point at the views of the
        // holder bound most recently.
        bodyWebView = (HtmlWrapWebView) holder.getView(R.id.webView_body);
        analyzeWebView = (HtmlWrapWebView) holder.getView(R.id.webView_Analyze);
        answerText = (TextView) holder.getView(R.id.tvAnswer);
        analyzeText = (TextView) holder.getView(R.id.tvAnalyze);
        noAnalyzeText = (TextView) holder.getView(R.id.tvNoAnalyze);
        myAnswerScroll = (HorizontalScrollView) holder.getView(R.id.llMyAnswer);

        // These three are made visible again on every bind.
        answerText.setVisibility(View.VISIBLE);
        analyzeText.setVisibility(View.VISIBLE);
        myAnswerScroll.setVisibility(View.VISIBLE);

        // With no questions, the row shows its layout defaults and nothing is loaded into it.
        if (detail.getQuestions() != null && detail.getQuestions().size() != 0) {
            // Every bind shows question 0, whichever number is currently selected in the strip.
            showQuestion(0);
        }
    }

    private void bindTitle(BaseViewHolder holder) {
        TextView title = (TextView) holder.getView(R.id.tvTitle);
        // Built from the same three fields as the tag that onDetailLoaded sends to the host.
        title.setText(detail.getDate() + " " + detail.getWeekday() + " " + detail.getCourse() + "课");
    }

    /**
     * index must be a valid position in the question list. The cached views from bindAnswerHolder
     * must already exist.
     */
    private void showQuestion(int index) {
        // body
        bodyWebView.loadHtml(detail.getQuestions().get(index).getBody());

        // answer
        answerText.setText("[答案] " + detail.getQuestions().get(index).getAnswer());

        // analyze
        if (!TextUtils.isEmpty(detail.getQuestions().get(index).getAnalyze())) {
            // A non-empty analysis is shown as HTML. Otherwise the text view shows "暂无解析", meaning
            // no analysis is available.
            analyzeWebView.setVisibility(View.VISIBLE);
            noAnalyzeText.setVisibility(View.GONE);
            analyzeWebView.loadHtml(detail.getQuestions().get(index).getAnalyze());
        } else {
            noAnalyzeText.setVisibility(View.VISIBLE);
            analyzeWebView.setVisibility(View.GONE);
            noAnalyzeText.setText("暂无解析");
        }

        // MyAnswer
        if (!TextUtils.isEmpty(detail.getQuestions().get(index).getAnswer_student())) {
            // A non-empty student answer means onDetailLoaded already built the chip list that
            // showAnswerChips reads.
            showAnswerChips(index);
        } else {
            showBlankAnswer();
        }
    }

    private void showBlankAnswer() {
        // A HorizontalScrollView takes only one direct child, so the previous row is removed
        // before a new one is added. Adding a second child would throw.
        if (myAnswerScroll.getChildCount() != 0) {
            myAnswerScroll.removeAllViews();
        }
        // A question with no student answer shows one empty chip on the error background, followed
        // by the label "错误", meaning wrong.
        LinearLayout ll = new LinearLayout(getActivity());
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER);
        TextView answer = new TextView(getActivity());
        answer.setText("");
        answer.setBackgroundResource(R.drawable.error_bg);
        answer.setLayoutParams(answerLayoutParams());
        ll.addView(answer);

        answer = new TextView(getActivity());
        answer.setTextSize(14);
        answer.setText("错误");
        answer.setTextColor(Color.parseColor("#F15C80"));
        answer.setLayoutParams(answerLayoutParams());
        ll.addView(answer);

        myAnswerScroll.addView(ll);
    }

    /**
     * Draws one chip per student letter, using the correct or error background according to
     * is_right, and then a label.
     */
    private void showAnswerChips(int index) {
        if (myAnswerScroll.getChildCount() != 0) {
            myAnswerScroll.removeAllViews();
        }
        LinearLayout ll = new LinearLayout(getActivity());
        ll.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < detail.getQuestions().get(index).getAnswerLists().size(); i++) {
            TextView answer = new TextView(getActivity());
            answer.setText(detail.getQuestions().get(index).getAnswerLists().get(i).getAnswer());
            answer.setTextColor(Color.parseColor("#FFFFFF"));
            answer.setTextSize(16);
            answer.setGravity(Gravity.CENTER);
            if (detail.getQuestions().get(index).getAnswerLists().get(i).getIs_right() == 1) {
                answer.setBackgroundResource(R.drawable.correct_bg);
            } else {
                answer.setBackgroundResource(R.drawable.error_bg);
            }
            answer.setLayoutParams(answerLayoutParams());
            ll.addView(answer);
        }
        TextView answer = new TextView(getActivity());
        answer.setTextSize(14);
        // The label depends only on the question's judge value: 1 shows "正确" (correct) and
        // anything else shows "错误" (wrong), independent of the individual chips.
        if (detail.getQuestions().get(index).getJudge() == 1) {
            answer.setText("正确");
            answer.setTextColor(Color.parseColor("#4CB636"));
        } else {
            answer.setText("错误");
            answer.setTextColor(Color.parseColor("#F15C80"));
        }
        answer.setLayoutParams(answerLayoutParams());
        ll.addView(answer);
        myAnswerScroll.addView(ll);
    }

    private LinearLayout.LayoutParams answerLayoutParams() {
        LinearLayout.LayoutParams answerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Adds a 5dp right margin, converted to pixels, to separate neighbouring chips.
        answerLayoutParams.rightMargin = Utils.dpToPx(getActivity(), 5);
        return answerLayoutParams;
    }


    /**
     * Set up the number list of all questions
     * to navigate between the questions.
     */
    private void setupNumList() {
        // The first load creates the adapter, its layout manager and the tap listener. Later loads
        // only redraw the numbers.
        if (numAdapter == null) {
            numAdapter = new BaseSmoothAdapter() {
                @Override
                protected void convert(BaseViewHolder holder, int position) {
                    final NumView numText = (NumView) holder.getView(R.id.tvNum);
                    numText.setTextColor(ContextCompat.getColor(numText.getContext(), R.color.white));
                    // Numbers are 1-based, so position 0 is labelled "1".
                    numText.setNumText(String.valueOf(position + 1));
                    numText.setNeedOuter(true);

                    // A selected number is filled with the colour picked by judge and gets white
                    // text. An unselected number has a white fill, with the outer ring and text in
                    // that judge colour.
                    if (detail.getQuestions().get(position).isSelected()) {
                        numText.setTextColor(Color.parseColor("#FFFFFF"));
                        if (detail.getQuestions().get(position).getJudge() == 1) {
                            numText.setOuterBg(Color.parseColor("#7ED321"));
                            numText.setInnerBg(Color.parseColor("#7ED321"));
                        } else {
                            numText.setOuterBg(Color.parseColor("#F15C80"));
                            numText.setInnerBg(Color.parseColor("#F15C80"));
                        }
                    } else {
                        numText.setInnerBg(Color.parseColor("#FFFFFF"));
                        if (detail.getQuestions().get(position).getJudge() == 1) {
                            numText.setOuterBg(Color.parseColor("#7ED321"));
                            numText.setTextColor(Color.parseColor("#7ED321"));
                        } else {
                            numText.setOuterBg(Color.parseColor("#F15C80"));
                            numText.setTextColor(Color.parseColor("#F15C80"));
                        }
                    }
                    //set the first item to selected
                    if (initialHighlight && position == 0) {
                        numText.setTextColor(Color.parseColor("#FFFFFF"));
                        if (detail.getQuestions().get(position).getJudge() == 1) {
                            numText.setOuterBg(Color.parseColor("#7ED321"));
                            numText.setInnerBg(Color.parseColor("#7ED321"));
                        } else {
                            numText.setOuterBg(Color.parseColor("#F15C80"));
                            numText.setInnerBg(Color.parseColor("#F15C80"));
                        }
                    }

                }

                @Override
                protected int getLayoutId(int position) {
                    return R.layout.item_bottom_title_num_layout;
                }

                @Override
                public int getItemCount() {
                    // A null question list gives an empty strip.
                    return detail.getQuestions() == null ? 0 : detail.getQuestions().size();
                }
            };

            ScrollLinearLayoutManager manager = new ScrollLinearLayoutManager(getActivity(),
                    LinearLayoutManager.HORIZONTAL, false);
            // Uses the center snap type from the smoothscroll widget package.
            manager.setSnapType(SnapType.CENTER);

            bottomList.setLayoutManager(manager);
            bottomList.setAdapter(numAdapter);

            // On a tap, the state is updated before notifyDataSetChanged, so the redraw uses the
            // new flags. initialHighlight is cleared, changeNotClickState runs, the tapped
            // question is marked selected and shown, and then the strip scrolls to it.
            numAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    initialHighlight = false;
                    detail.changeNotClickState();
                    detail.getQuestions().get(position).setSelected(true);
                    showQuestion(position);
                    numAdapter.notifyDataSetChanged();
                    scrollToQuestion(position);
                }
            });
        } else {
            numAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Scrolls the number list to the given question.
     */
    private void scrollToQuestion(int position) {
        // Scrolls the list, records the position in the adapter, and then passes the position to
        // ScrollHelper.
        bottomList.smoothScrollToPosition(position);
        numAdapter.setCurrentPosition(position);
        ScrollHelper.scrollToPosition(bottomList, position);
    }
}
