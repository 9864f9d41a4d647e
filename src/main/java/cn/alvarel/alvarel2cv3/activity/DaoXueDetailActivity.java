/*
 * Shows one guided-study project. initData requests guide/project_detail for the project_id intent
 * extra and passes the data to showDetail. showDetail sets the title and the video, then builds
 * two lists that share the field current: a one-row question view and a horizontal bar of question
 * numbers. Tapping a number changes current and refreshes both adapters. The video player is
 * released on pause and gets the first chance to handle the back key.
 */
package cn.alvarel.alvarel2cv3.activity;

import android.graphics.Color;
import android.jiang.com.library.ws_ret;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.BaseToolbarActivity;
import cn.alvarel.alvarel2cv3.adapter.NormalAdapter;
import cn.alvarel.alvarel2cv3.adapter.base.BaseAdapter;
import cn.alvarel.alvarel2cv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2cv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2cv3.response.BaseModel;
import cn.alvarel.alvarel2cv3.response.DaoXueDetailModel;
import cn.alvarel.alvarel2cv3.response.NormalCallBack;
import cn.alvarel.alvarel2cv3.utils.HttpRequest;
import cn.alvarel.alvarel2cv3.utils.Utils;
import cn.alvarel.alvarel2cv3.widget.HtmlWrapWebView;
import cn.alvarel.alvarel2cv3.widget.MultiStateView;
import cn.alvarel.alvarel2cv3.widget.NumView;
import cn.alvarel.alvarel2cv3.wuxi.R;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 导学详情: the project's video in the player, one of its questions at a time and a numbered bar
 * that jumps between them.
 */
@EActivity(R.layout.activity_guiding_detail_layout)
public class DaoXueDetailActivity extends BaseToolbarActivity {

    @ViewById(R.id.rlvBottomNum)
    RecyclerView bottomNumList;
    @ViewById(R.id.multiStateView)
    MultiStateView multiStateView;
    @ViewById(R.id.videoView)
    JCVideoPlayerStandard videoView;
    @ViewById(R.id.videoLayout)
    RelativeLayout videoLayout;
    @ViewById(R.id.rlvGuidDetail)
    RecyclerView guidDetail;

    private DaoXueDetailModel detail;
    /** Index of the question shown. */
    private int current;
    private BaseAdapter detailAdapter;
    private NormalAdapter<DaoXueDetailModel.QuestionsEntity> numAdapter;

    @AfterViews
    void initData() {
        // project_id is read straight from the intent with 0 as the default rather than injected,
        // and the "6/" path segment is passed as given.
        HttpRequest.newRequest(this, "6/", "guide/project_detail")
                .with(this)
                .addParams("project_id", String.valueOf(getIntent().getIntExtra("project_id", 0)))
                .build()
                .execute(new NormalCallBack<BaseModel<DaoXueDetailModel>>() {
                    @Override
                    public void onSuccess(BaseModel<DaoXueDetailModel> model) {
                        showDetail(model.getData());
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        // Only failure changes the state view; success leaves the MultiStateView
                        // as the layout set it.
                        multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                    }
                });
    }

    private void showDetail(DaoXueDetailModel model) {
        // detail is kept because both adapters read the questions through this field, not through
        // the model argument.
        detail = model;
        setTitleText(model.getTitle());
        // A null or empty video hides the whole player block. Otherwise Utils.getFullUrl turns the
        // path into a full address for the player.
        if (TextUtils.isEmpty(model.getVideo())) {
            videoLayout.setVisibility(View.GONE);
        } else {
            videoView.setUp(Utils.getFullUrl(this, model.getVideo()), JCVideoPlayer.SCREEN_LAYOUT_NORMAL, model.getTitle());
        }
        // With no questions neither list gets an adapter, so both stay blank.
        if (model.getQuestions() == null || model.getQuestions().isEmpty()) {
            return;
        }
        // This adapter always has exactly one row, and convert ignores its position and shows
        // whichever question current points at.
        detailAdapter = new BaseAdapter() {
            @Override
            protected int getLayoutId(int position) {
                return R.layout.item_daoxue_question;
            }

            @Override
            protected void convert(BaseViewHolder holder, int position) {
                // For example, with current at 2 the row shows the third question's own number,
                // such as "3.", followed by its HTML body.
                DaoXueDetailModel.QuestionsEntity question = detail.getQuestions().get(current);
                ((TextView) holder.getView(R.id.tvDaoXueNum)).setText(question.getNumber() + ".");
                ((HtmlWrapWebView) holder.getView(R.id.webView_DaoXue)).loadHtml(question.getBody());
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        };
        Utils.setupLinearLayout(this, guidDetail);
        guidDetail.setAdapter(detailAdapter);

        // The number shown is filled, the others ringed.
        numAdapter = new NormalAdapter<DaoXueDetailModel.QuestionsEntity>(model.getQuestions(), R.layout.item_bottom_title_num_layout) {
            @Override
            protected void convert(BaseViewHolder holder, int position) {
                NumView numView = (NumView) holder.getView(R.id.tvNum);
                // One colour serves as the ring, as the fill of the current number and as the text
                // of the others, so the current number is white on blue and the rest are blue on
                // white.
                int blue = ContextCompat.getColor(numView.getContext(), R.color.exercise_num_current);
                // The label is the question's own number field, not its position plus one.
                numView.setNumText(String.valueOf(detail.getQuestions().get(position).getNumber()));
                numView.setNeedOuter(true);
                numView.setOuterBg(blue);
                numView.setInnerBg(position == current ? blue : Color.WHITE);
                numView.setTextColor(position == current ? Color.WHITE : blue);
            }
        };
        numAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // current must change before the two refreshes, because both convert methods read
                // it.
                current = position;
                detailAdapter.notifyDataSetChanged();
                numAdapter.notifyDataSetChanged();
            }
        });
        // The number bar scrolls horizontally and is not reversed.
        bottomNumList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        bottomNumList.setAdapter(numAdapter);
    }

    @Override
    public void onBackPressed() {
        // A full-screen player goes back to its place first.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing every player on pause stops the video from going on behind another screen.
        JCVideoPlayer.releaseAllVideos();
    }
}
