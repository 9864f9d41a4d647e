/*
 * Shows one exercise and submits its answers. onCreate reads the extras; initViews fetches
 * exercise/detail, and showExercise fills answers, one string per question, from exit_answer or
 * the stored answer. The adapter draws a header row and one row per question, and each question's
 * input writes back into answers. onCommitClick joins the answers with "|", posts them to
 * exercise/commit and redisplays the returned exercise. In revise mode the same button opens
 * ErrorLianXiReviseActivity_ instead.
 */
package cn.alvarel.alvarel2cv3.activity;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.BaseToolbarActivity;
import cn.alvarel.alvarel2cv3.adapter.base.BaseAdapter;
import cn.alvarel.alvarel2cv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2cv3.response.BaseModel;
import cn.alvarel.alvarel2cv3.response.LianXiCommitModel;
import cn.alvarel.alvarel2cv3.response.NormalCallBack;
import cn.alvarel.alvarel2cv3.utils.HttpRequest;
import cn.alvarel.alvarel2cv3.utils.ToastUtils;
import cn.alvarel.alvarel2cv3.utils.Utils;
import cn.alvarel.alvarel2cv3.widget.HtmlWrapWebView;
import cn.alvarel.alvarel2cv3.wuxi.R;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 练习: the exercise's questions, each with an answer input (the existing answer filled in), and
 * their submission. An exercise already in the error book (is_error_ben 1) leads to its revision
 * instead.
 */
@EActivity(R.layout.activity_lian_xi_commit)
public class LianXiCommitActivity extends BaseToolbarActivity {

    @ViewById(R.id.btnEXCommit)
    TextView commitButton;
    @ViewById(R.id.rlvExDetail)
    RecyclerView exerciseDetailList;

    private int exerciseId;
    private String courseName;
    private String exitAnswer;
    private int isErrorBen;
    private String functionName;

    protected LianXiCommitModel exercise;
    /** One answer per question, kept as typed because the rows' inputs are recycled. */
    private List<String> answers = new ArrayList<>();
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The generated subclass injects no extras, so they are read here, before initViews.
        Bundle extras = getIntent().getExtras();
        exerciseId = extras.getInt("exercise_id");
        courseName = extras.getString("course_name");
        exitAnswer = extras.getString("exit_answer");
        // Bundle.getInt returns 0 for a missing key, so an absent is_error_ben means submit mode.
        isErrorBen = extras.getInt("is_error_ben");
        functionName = extras.getString("function_name");
    }

    @AfterViews
    void initViews() {
        setTitleText(getString(R.string.exercise_title, courseName));
        // The button label follows the same isErrorBen test that onCommitClick uses to pick its
        // action.
        commitButton.setText(isErrorBen == 1 ? R.string.exercise_revise : R.string.exercise_commit);
        Utils.setupLinearLayout(this, exerciseDetailList);
        HttpRequest.newRequest(this, "6/", "exercise/detail")
                .with(this)
                .addParams("exercise_id", String.valueOf(exerciseId))
                .build()
                .execute(new NormalCallBack<BaseModel<LianXiCommitModel>>() {
                    @Override
                    public void onSuccess(BaseModel<LianXiCommitModel> model) {
                        // A non-empty exit_answer overrides the server's my_answer on this first
                        // display only; after a submit, the returned answer is shown.
                        showExercise(model.getData(), TextUtils.isEmpty(exitAnswer) ? model.getData().getMy_answer() : exitAnswer);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        ToastUtils.show(exerciseDetailList, ret.getMsg());
                    }
                });
    }

    /** Shows the exercise with answerText ("|" between the questions' answers) in the inputs. */
    private void showExercise(LianXiCommitModel model, String answerText) {
        exercise = model;
        // The -1 limit keeps trailing empty parts, so "a||" gives "a", "" and "". An empty or null
        // text gives no parts.
        String[] given = TextUtils.isEmpty(answerText) ? new String[0] : answerText.split("\\|", -1);
        answers.clear();
        // answers always has one slot per question: extra parts are dropped and missing ones
        // become "". For example, "x|y" with three questions gives x, y and "".
        for (int i = 0; i < model.getList().size(); i++) {
            answers.add(i < given.length ? given[i] : "");
        }
        // Later calls, such as after a submit, reuse the adapter, which reads exercise and answers
        // afresh on each bind.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            return;
        }
        // Row 0 is the exercise's header, then one row per question.
        adapter = new BaseAdapter() {
            @Override
            protected int getLayoutId(int position) {
                return position == 0 ? R.layout.head_lianxi_layout : R.layout.item_lianxi_question;
            }

            @Override
            protected void convert(BaseViewHolder holder, int position) {
                if (position == 0) {
                    bindHeader(holder);
                } else {
                    // Adapter positions are shifted down by one, so position 1 is question index
                    // 0.
                    bindQuestion(holder, position - 1);
                }
            }

            @Override
            public int getItemCount() {
                // The count is the number of questions plus the header, so 5 questions give 6
                // rows.
                return exercise.getList().size() + 1;
            }
        };
        exerciseDetailList.setAdapter(adapter);
    }

    protected void bindHeader(BaseViewHolder holder) {
        ((TextView) holder.getView(R.id.tvExContent)).setText(exercise.getContent());
    }

    protected void bindQuestion(BaseViewHolder holder, final int index) {
        LianXiCommitModel.ListEntity question = exercise.getList().get(index);
        ((TextView) holder.getView(R.id.tvExNum)).setText(question.getNumber() + ".");
        ((HtmlWrapWebView) holder.getView(R.id.webView_ExTitle)).loadHtml(question.getTitle());
        EditText answerEdit = (EditText) holder.getView(R.id.etExAnswer);
        // A recycled input still carries the watcher of the question it showed before.
        if (answerEdit.getTag() instanceof TextWatcher) {
            answerEdit.removeTextChangedListener((TextWatcher) answerEdit.getTag());
        }
        // The text is set after the old watcher is removed and before the new one is added, so
        // filling the input never writes into any slot of answers.
        answerEdit.setText(answers.get(index));
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // index is captured as final, so each watcher updates only the slot of the
                // question it was bound for.
                answers.set(index, s.toString());
            }
        };
        answerEdit.addTextChangedListener(watcher);
        // The tag holds the watcher so that the next bind of this recycled input can remove it.
        answerEdit.setTag(watcher);
    }

    @Click(R.id.btnEXCommit)
    void onCommitClick(final View view) {
        // Revise mode ignores the typed answers. It passes the exercise content as data, or "" if
        // the detail has not loaded yet.
        if (isErrorBen == 1) {
            ErrorLianXiReviseActivity_.intent(this)
                    .extra("exercise_id", exerciseId)
                    .extra("course_name", courseName)
                    .extra("function_name", functionName)
                    .extra("data", exercise == null ? "" : exercise.getContent())
                    .start();
            return;
        }
        // Until the detail has loaded there are no answers to submit.
        if (exercise == null) {
            return;
        }
        StringBuilder answer = new StringBuilder();
        for (int i = 0; i < answers.size(); i++) {
            // Each answer is trimmed and joined with "|" in question order, so " a ", "" and "b"
            // give "a||b".
            answer.append(i == 0 ? "" : "|").append(answers.get(i).trim());
        }
        // Only an all-empty submission is refused: "a||b" is sent, while "||" gets the no-answer
        // toast.
        if (answer.toString().replace("|", "").isEmpty()) {
            ToastUtils.show(view, getString(R.string.exercise_no_answer));
            return;
        }
        HttpRequest.create(this, "6/", "exercise/commit")
                .with(this)
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("answer", answer.toString())
                .build()
                .execute(new NormalCallBack<BaseModel<LianXiCommitModel>>() {
                    @Override
                    public void onSuccess(BaseModel<LianXiCommitModel> model) {
                        ToastUtils.show(view, getString(R.string.exercise_commit_ok));
                        // The screen is rebuilt from the server's my_answer rather than from what
                        // was typed, so the inputs show what was stored.
                        showExercise(model.getData(), model.getData().getMy_answer());
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        ToastUtils.show(view, ret.getMsg());
                    }
                });
    }
}
