/*
 * Shows the exercise stem in the list header and, under each question that carries an answer, the
 * answer and its analysis. Both overrides run the parent's binding first and then only change the
 * extra views, so everything else about the row comes from LianXiCommitActivity.
 */
package cn.alvarel.alvarel2cv3.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2cv3.response.LianXiCommitModel;
import cn.alvarel.alvarel2cv3.widget.HtmlWrapWebView;
import cn.alvarel.alvarel2cv3.wuxi.R;

import org.androidannotations.annotations.EActivity;

/**
 * 练习 with a stem: the exercise screen, with the stem above the questions and, once the server
 * gives them (after the submission), each question's answer and analysis.
 */
@EActivity(R.layout.activity_lian_xi_commit)
public class LianXiWithAnalyActivity extends LianXiCommitActivity {

    @Override
    protected void bindHeader(BaseViewHolder holder) {
        // Runs the parent's header binding first; the stem view is shown and filled afterwards, so
        // the parent does not have to make it visible.
        super.bindHeader(holder);
        HtmlWrapWebView stemView = (HtmlWrapWebView) holder.getView(R.id.webView_ExStem);
        stemView.setVisibility(View.VISIBLE);
        stemView.loadHtml(exercise.getStem());
    }

    @Override
    protected void bindQuestion(BaseViewHolder holder, int index) {
        super.bindQuestion(holder, index);
        LianXiCommitModel.ListEntity question = exercise.getList().get(index);
        View analysis = holder.getView(R.id.llExAnalysis);
        // A null or empty answer hides the whole analysis block and returns early, so the answer
        // and parse views keep their old content; hiding the block keeps a reused holder from
        // showing another question's answer.
        if (TextUtils.isEmpty(question.getAnswer())) {
            analysis.setVisibility(View.GONE);
            return;
        }
        // Sets the block back to visible because a reused holder may have been hidden by the
        // branch above. When the parse is missing, the exercise_no_parse text is loaded in its
        // place.
        analysis.setVisibility(View.VISIBLE);
        ((TextView) holder.getView(R.id.tvExAnswer)).setText(getString(R.string.exercise_answer, question.getAnswer()));
        ((HtmlWrapWebView) holder.getView(R.id.webView_ExParse)).loadHtml(
                TextUtils.isEmpty(question.getParse()) ? getString(R.string.exercise_no_parse) : question.getParse());
    }
}
