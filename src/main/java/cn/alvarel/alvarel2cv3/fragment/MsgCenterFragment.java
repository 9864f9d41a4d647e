/*
 * Shows a paged, pull-to-refresh list of message rows from one endpoint. Each row's function_id
 * picks its layout, its binder and the screen a tap opens. Rows live in msgList, which the adapter
 * reads directly. The list starts from the cached first page, is replaced by a refresh (mode 1)
 * and extended by load-more (mode 2), and lastId carries the server's paging cursor between calls.
 * Each row's detail JSON string is parsed once on arrival into the model its id needs. EventBus
 * messages update counters on the last tapped row, so register in onCreate must be matched by
 * unregister in onDestroy.
 */
package cn.alvarel.alvarel2cv3.fragment;

import android.jiang.com.library.utils.HttpUtils;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.BaseLazyFragment;
import cn.alvarel.alvarel2cv3.activity.ActiveMainActivity_;
import cn.alvarel.alvarel2cv3.activity.AnnouncementDetailActivity_;
import cn.alvarel.alvarel2cv3.activity.LianXiCommitActivity_;
import cn.alvarel.alvarel2cv3.activity.LianXiWithAnalyActivity_;
import cn.alvarel.alvarel2cv3.activity.QingjiaIndexActivity_;
import cn.alvarel.alvarel2cv3.activity.RefreshWebActivity_;
import cn.alvarel.alvarel2cv3.adapter.NormalAdapter;
import cn.alvarel.alvarel2cv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2cv3.adapter.base.BaseAdapter;
import cn.alvarel.alvarel2cv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2cv3.event.MessageEvent;
import cn.alvarel.alvarel2cv3.response.BaseModel;
import cn.alvarel.alvarel2cv3.response.ExamModel;
import cn.alvarel.alvarel2cv3.response.JiaXIaoModel;
import cn.alvarel.alvarel2cv3.response.LianXiModel;
import cn.alvarel.alvarel2cv3.response.ModuleModel;
import cn.alvarel.alvarel2cv3.response.MoralActiveModel;
import cn.alvarel.alvarel2cv3.response.MsgCenterModel;
import cn.alvarel.alvarel2cv3.response.NormalCallBack;
import cn.alvarel.alvarel2cv3.response.QingjiaModel;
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
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：消息中心
 */
@EFragment(R.layout.fragment_index_dynamic)
public class MsgCenterFragment extends BaseLazyFragment {
    /**
     * Built in onActivityCreated. Because excludeFieldsWithModifiers is given no modifiers, no
     * field is skipped for being static or transient when the detail strings are parsed.
     */
    private Gson gson;
    @ViewById(R.id.mMsgCenterRefresh)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.rlvMsgCenter)
    RecyclerView recyclerView;
    @ViewById(R.id.multiStateView)
    MultiStateView multiStateView;
    /**
     * Null until the first loadDataOnce call. Once it is non-null, loadDataOnce stops building the
     * list and only redraws it.
     */
    private BaseAdapter adapter;
    /**
     * The single source of rows for the adapter, openItemDetail and receiverEventBus.
     * onActivityCreated replaces it with the cached list, and later loads clear and refill that
     * same object.
     */
    private List<MsgCenterModel.ListEntity> msgList = new ArrayList<>();


    /**
     * Paging cursor sent as last_id. 0 asks for the first page, and a refresh resets it to 0. Each
     * success stores the server's last_id so the next load-more continues from there. -1 stops
     * load-more.
     */
    private int lastId = 0;
    /**
     * Index of the last tapped row. receiverEventBus reads it later to find which row's counters
     * to change.
     */
    private int clickedPosition;
    /**
     * Read back from the fragment arguments in onCreate.
     */
    private ModuleModel.ListEntity moduleEntity;

    public static MsgCenterFragment_ newInstance(ModuleModel.ListEntity entity) {
        MsgCenterFragment_ fragment = new MsgCenterFragment_();
        Bundle bundle = new Bundle();
        bundle.putSerializable("Module", entity);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view exists, so events sent while the fragment lives reach
        // receiverEventBus. onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // Expects arguments set as in newInstance. Without them getArguments() returns null and
        // this line throws.
        moduleEntity = (ModuleModel.ListEntity) getArguments().getSerializable("Module");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created before any request is sent, because handleResponse uses it to parse each row's
        // detail.
        gson = new GsonBuilder().excludeFieldsWithModifiers().create();
        bindErrorRetry(refreshLayout, multiStateView);
        bindEmptyRetry(refreshLayout, multiStateView);
        // Shows the rows saved by the last successful refresh at once, before the network answers.
        // A missing cache yields null, which is swapped for an empty list so the adapter never
        // sees null.
        msgList = (List<MsgCenterModel.ListEntity>) CacheUtils.readObject(getActivity(), "msg_list");
        if (msgList == null)
            msgList = new ArrayList<>();
        // Builds the adapter over the cached rows. The state view is then forced to CONTENT so
        // those rows are visible straight away.
        loadDataOnce();
        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
    }

    @Override
    protected void loadData() {
        // Only wires up the refresh layout and schedules the first refresh. The request itself is
        // made by loadData(int).
        onFirstHidden();
    }

    private void onFirstHidden() {
        // Posted with a 500 ms delay on the layout's message queue, so it runs after this method
        // has installed the listener below.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);
        // Load-more is enabled here, and onAfter enables it again after each refresh.
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadData(1);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // lastId == -1: the server has no more pages
                if (lastId == -1) {
                    // finishRefreshLoadMore is needed here because no request is started, so no
                    // onAfter will end the spinner.
                    ToastUtils.show(refreshLayout, "没有更多数据");
                    refreshLayout.finishRefreshLoadMore();
                } else
                    loadData(2);
            }
        });
    }


    // mode 1: refresh from the first page, mode 2: load the next page
    private void loadData(final int mode) {
        // A refresh restarts paging from the first page. Load-more keeps the cursor from the last
        // success.
        if (mode == 1)
            lastId = 0;
        // Sends the fixed k12av header and the current cursor. For example, last_id=0 on a
        // refresh, or last_id=42 after a response whose last_id was 42.
        HttpRequest.newRequest(getActivity(), "/mockjsdata/", "pm/list_app_v3_1").with(this).addHeader("k12av", "1.1").addParams("last_id",
                String.valueOf(lastId)).build().execute(new NormalCallBack<BaseModel<MsgCenterModel>>() {
            @Override
            public void onSuccess(BaseModel<MsgCenterModel> result) {
                handleResponse(result);
            }

            @Override
            public void onAfter() {
                // Closes whichever spinner this mode opened. A refresh also re-enables load-more,
                // which a -1 cursor does not switch off.
                super.onAfter();
                if (mode == 2)
                    refreshLayout.finishRefreshLoadMore();
                else {
                    refreshLayout.finishRefresh();
                    refreshLayout.setLoadMore(true);
                }
            }

            @Override
            public void onFail(ws_ret error) {
                // A failed load-more keeps the rows on screen and only shows the server message. A
                // failed refresh switches the whole list to the error state.
                if (mode == 2)
                    ToastUtils.show(refreshLayout, error.getMsg());
                else
                    multiStateView.setViewState(MultiStateView.ViewState.ERROR);

            }

            public void handleResponse(BaseModel<MsgCenterModel> object) {
                // Rows are cleared only after a refresh has succeeded. A failed refresh therefore
                // leaves the old rows in msgList behind the error view.
                if (mode == 1) {
                    if (msgList.size() != 0) {
                        msgList.clear();
                    }
                    // Leaves the error or empty state once a refresh brings back rows.
                    if (multiStateView.getViewState() != MultiStateView.ViewState.CONTENT)
                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                }
                // Each row carries its detail as a JSON string, and function_id picks the model it
                // is parsed into. For example, id 6 or 7 gives a MoralActiveModel, and 11 or 12
                // gives an ExamModel. Rows with ids outside 1, 6, 7, 10, 11, 12 and 19 get no
                // parsed model.
                for (int i = 0; i < object.getData().getList().size(); i++) {
                    if (object.getData().getList().get(i).getFunction_id() == 1) {
                        object.getData().getList().get(i).setJiaXIaoModel(gson.fromJson(object.getData().getList().get(i).getDetail(),
                                JiaXIaoModel.class));

                    }
                    if (object.getData().getList().get(i).getFunction_id() == 6 || object.getData().getList().get
                            (i).getFunction_id() == 7) {
                        object.getData().getList().get(i).setMoralActiveModel(gson.fromJson(object.getData().getList()
                                .get(i).getDetail(), MoralActiveModel.class));

                    }
                    if (object.getData().getList().get(i).getFunction_id() == 10) {
                        object.getData().getList().get(i).setLianXiModel(gson.fromJson(object
                                .getData().getList().get(i).getDetail(), LianXiModel.class));

                    }
                    if (object.getData().getList().get(i).getFunction_id() == 11 || object.getData().getList().get
                            (i).getFunction_id() == 12) {
                        object.getData().getList().get(i).setExamModel(gson.fromJson(object
                                .getData().getList().get(i).getDetail(), ExamModel.class));

                    }
                    if (object.getData().getList().get(i).getFunction_id() == 19) {
                        object.getData().getList().get(i).setmQingjiaModel(gson.fromJson(object.getData()
                                .getList().get(i).getDetail(), QingjiaModel.class));

                    }
                }
                // Appended after parsing, so every row added here already has its model set. On a
                // refresh the list was emptied above. On load-more the page goes after the
                // existing rows.
                msgList.addAll(object.getData().getList());
                // The cursor comes from the response so the next load-more continues from it. A -1
                // here makes onRefreshLoadMore stop sending requests.
                lastId = object.getData().getLast_id();

                // Only refreshes are saved, right after the list was cleared and refilled, so the
                // cache holds just the first page.
                if (mode != 2)
                    CacheUtils.saveObject(getActivity(), "msg_list", msgList);
                // The adapter already exists after onActivityCreated, so this only redraws the
                // rows.
                loadDataOnce();
            }

            @Override
            public void onNoData(ws_ret error) {
                // No data on load-more only ends the spinner and leaves lastId unchanged, so a
                // later pull asks for the same page again. On a refresh the empty state is shown
                // while msgList keeps any rows it still had.
                if (mode == 2) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    multiStateView.setEmptyIcon(getString(R.string.icon_dynamic));
                    multiStateView.setEmptyMsg("暂无动态");
                    multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                }
            }
        });
    }


    @Override
    protected void onVisible() {

    }

    @Override
    protected void onInvisible() {

    }

    /**
     * The adapter and layout manager are created on the first call, with the cached rows. Later calls
     * only redraw, because msgList is the same list object that the adapter reads.
     */
    public void loadDataOnce() {
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected void convert(BaseViewHolder holder, int position) {
                    // There is no default branch. A row with any other function_id is inflated
                    // with the fallback layout from getLayoutId, but none of its views are filled.
                    switch (msgList.get(position).getFunction_id()) {
                        case 1:
                            bindJiaXiaoItem(holder, position);
                            break;
                        case 6:
                            bindMoralActiveItem(holder, position);
                            break;
                        case 7:
                            bindMoralActiveItem(holder, position);
                            break;
                        case 10:
                            // 练习
                            bindLianXiItem(holder, position);
                            break;
                        case 11:
                        case 12:
                            bindExamItem(holder, position);
                            break;
                        case 19:
                            //请假
                            bindQingjiaItem(holder, position);
                            break;
                    }
                }

                @Override
                protected int getLayoutId(int position) {
                    int layoutId;
                    // This must agree with convert, because each binder looks up view ids that
                    // exist only in the layout picked here.
                    switch (msgList.get(position).getFunction_id()) {
                        case 1:
                            layoutId = R.layout.item_jiaxiao;
                            break;
                        case 6:
                            layoutId = R.layout.item_moral_active_layout;
                            break;
                        case 7:
                            layoutId = R.layout.item_moral_active_layout;
                            break;
                        case 10:
                            layoutId = R.layout.item_lianxi_layout;
                            break;
                        case 11:
                        case 12:
                            layoutId = R.layout.item_exam_layout;
                            break;
                        case 19:
                            layoutId = R.layout.item_qingjia_layout;
                            break;
                        // Unknown ids fall back to this layout so every row can still be inflated.
                        default:
                            layoutId = R.layout.item_jiaxiao;
                            break;
                    }
                    return layoutId;
                }

                @Override
                public int getItemCount() {
                    // Reads the field on every call, so rows added to or removed from msgList
                    // appear after notifyDataSetChanged.
                    return msgList.size();
                }

            };
            LinearLayoutManager manager = new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(manager);
            // This only tells RecyclerView that content changes do not resize the list view
            // itself. Rows may still differ in height.
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Saved before the detail screen opens, so events sent back from that screen
                    // update this row.
                    clickedPosition = position;
                    openItemDetail(position);
                }
            });
        } else {
            // A full redraw is used for every change, including appended pages and single counter
            // updates from receiverEventBus.
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Fills a function 19 row from the row's teacher fields and its QingjiaModel. When that model
     * is null, every view keeps what the recycled holder last showed.
     */
    private void bindQingjiaItem(BaseViewHolder holder, final int position) {
        SimpleDraweeView rlQingAvatar = (SimpleDraweeView) holder.getView(R.id.rlQingAvatar);
        TextView tvQingName = (TextView) holder.getView(R.id.tvQingName);
        TextView tvQingDate = (TextView) holder.getView(R.id.tvQingDate);
        TextView tvQingKaishi = (TextView) holder.getView(R.id.tvQingKaishi);
        TextView tvQingJieshu = (TextView) holder.getView(R.id.tvQingJieshu);
        TextView tvQingStatus = (TextView) holder.getView(R.id.tvQingStatus);
        TextView tvQingShiyou = (TextView) holder.getView(R.id.tvQingShiyou);
        QingjiaModel qingjiaModel = msgList.get(position).getmQingjiaModel();
        if (qingjiaModel != null) {
            Utils.loadAvatar(rlQingAvatar.getContext(), msgList.get(position).getTeacher_name(), msgList
                    .get(position).getSex() + "", rlQingAvatar, msgList.get(position).getAvatar(),
                    12);
            tvQingName.setText(msgList.get(position).getTeacher_name());
            tvQingDate.setText(Utils.formatTimeAgo(String.valueOf(msgList.get(position).getCreate())));
            String startTime = String.valueOf(qingjiaModel.getBegin_time());
            String endTime = String.valueOf(qingjiaModel.getEnd_time());
            tvQingKaishi.setText(Utils.formatDate(startTime, 6));
            tvQingJieshu.setText(Utils.formatDate(endTime, 6));
            // Both shown states set visibility again, because a recycled holder may have been
            // hidden by an earlier row. For example, status 2 hides the badge, while status 0
            // shows it with its own colour and background.
            if (qingjiaModel.getStatus() == 0) {
                tvQingStatus.setVisibility(View.VISIBLE);
                tvQingStatus.setText("待确认");
                tvQingStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color._47A8E1));
                tvQingStatus.setBackgroundResource(R.drawable.qingjia_daiqueren);
            } else if (qingjiaModel.getStatus() == 1) {
                tvQingStatus.setText("已确认");
                tvQingStatus.setVisibility(View.VISIBLE);
                tvQingStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                tvQingStatus.setBackgroundResource(R.drawable.qingjia_yiqueren);
            } else {
                tvQingStatus.setVisibility(View.GONE);
            }
            tvQingShiyou.setText("请假事由：" + qingjiaModel.getRemark());


        }
    }

    /**
     * Fills a function 10 row. The date range is the start and end time, each passed through
     * formatDate(..., 1), joined by ~.
     */
    private void bindLianXiItem(BaseViewHolder holder, final int position) {
        SimpleDraweeView rlvAvatar = (SimpleDraweeView) holder.getView(R.id.rlvAvatar);
        TextView tvName = (TextView) holder.getView(R.id.tvName);
        TextView tvDate = (TextView) holder.getView(R.id.tvDate);
        TextView tvType = (TextView) holder.getView(R.id.tvType);
        TextView tvContent = (TextView) holder.getView(R.id.tvContent);
        TextView tvDataRange = (TextView) holder.getView(R.id.tvDataRange);
        LianXiModel lianXiModel = msgList.get(position).getLianXiModel();
        // A null LianXiModel leaves every view as the recycled holder had it, including avatar and
        // name.
        if (lianXiModel != null) {
            Utils.loadAvatar(rlvAvatar.getContext(), msgList.get(position).getTeacher_name(), msgList
                    .get(position).getSex() + "", rlvAvatar, msgList.get(position).getAvatar(),
                    12);
            tvName.setText(msgList.get(position).getTeacher_name());
            tvDate.setText(Utils.formatTimeAgo(String.valueOf(msgList.get(position).getCreate())));
            tvDataRange.setText(Utils.formatDate(lianXiModel.getStart_time(), 1) + "~" + Utils.formatDate(lianXiModel.getEnd_time(), 1));
            tvType.setText(lianXiModel.getCourse_name() + "练习");
            tvContent.setText(HttpUtils.getAllContent(lianXiModel.getContent()));
        }
    }

    /**
     * Shared by function ids 6 and 7, which use the same layout and the same MoralActiveModel.
     */
    private void bindMoralActiveItem(BaseViewHolder holder, final int position) {
        SimpleDraweeView rlvAvatar = (SimpleDraweeView) holder.getView(R.id.rlvAvatar);
        TextView tvName = (TextView) holder.getView(R.id.tvName);
        TextView tvDate = (TextView) holder.getView(R.id.tvDate);
        TextView tvType = (TextView) holder.getView(R.id.tvType);
        TextView tvContent = (TextView) holder.getView(R.id.tvContent);
        TextView tvDataRange = (TextView) holder.getView(R.id.tvDataRange);
        RelativeLayout rlDateRange = (RelativeLayout) holder.getView(R.id.rlDateRange);
        MoralActiveModel moralActiveModel = msgList.get(position).getMoralActiveModel();
        // A row whose detail did not parse gets none of its views set, as in the other binders.
        if (moralActiveModel == null) {
            return;
        }
        Utils.loadAvatar(rlvAvatar.getContext(), msgList.get(position).getTeacher_name(), msgList
                .get(position).getSex() + "", rlvAvatar, msgList.get(position).getAvatar(), 12);
        tvName.setText(msgList.get(position).getTeacher_name());
        tvDate.setText(Utils.formatTimeAgo(String.valueOf(msgList.get(position).getCreate())));
        tvType.setText(HttpUtils.getAllContent(moralActiveModel.getSubclass_name()) + "活动");
        tvContent.setText(HttpUtils.getAllContent(moralActiveModel.getTitle()));
        // The whole date block is toggled, not just its text, so a recycled holder never keeps an
        // earlier row's range. For example, an empty start_end_time hides rlDateRange.
        if (!TextUtils.isEmpty(moralActiveModel.getStart_end_time())) {
            rlDateRange.setVisibility(View.VISIBLE);
            tvDataRange.setText(moralActiveModel.getStart_end_time());
        } else {
            rlDateRange.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a function 1 row from its JiaXIaoModel, whose counters receiverEventBus changes in
     * place.
     */
    private void bindJiaXiaoItem(BaseViewHolder holder, final int position) {
        SimpleDraweeView rlvAvatar = (SimpleDraweeView) holder.getView(R.id.rlvAvatar);
        TextView tvName = (TextView) holder.getView(R.id.tvName);
        TextView tvDate = (TextView) holder.getView(R.id.tvDate);
        SimpleDraweeView ivAlbum = (SimpleDraweeView) holder.getView(R.id.ivAlbum);
        TextView tvContent = (TextView) holder.getView(R.id.tvContent);
        TextView tvType = (TextView) holder.getView(R.id.tvType);
        RelativeLayout rlAudioVote = (RelativeLayout) holder.getView(R.id.rlAudioVote);
        RelativeLayout rl_audio = (RelativeLayout) holder.getView(R.id.rl_audio);
        RelativeLayout rl_vote = (RelativeLayout) holder.getView(R.id.rl_vote);
        TextView tvPraiseNum = (TextView) holder.getView(R.id.tvPraiseNum);
        TextView tvConnNum = (TextView) holder.getView(R.id.tvConnNum);

        JiaXIaoModel jiaXIaoModel = msgList.get(position).getJiaXIaoModel();
        // A row whose detail did not parse gets none of its views set, as in the other binders.
        if (jiaXIaoModel == null) {
            return;
        }
        Utils.loadAvatar(rlvAvatar.getContext(), msgList.get(position).getTeacher_name(), msgList
                .get(position).getSex() + "", rlvAvatar, msgList.get(position).getAvatar(), 12);
        tvName.setText(msgList.get(position).getTeacher_name());
        tvDate.setText(Utils.formatTimeAgo(String.valueOf(msgList.get(position).getCreate())));
        tvType.setText(msgList.get(position).getModule_name());

        // The image URL is built from the thumbnail path and the view's current width and height.
        // With no thumbnail, the image view is removed from the layout.
        if (!TextUtils.isEmpty(jiaXIaoModel.getThum())) {
            ivAlbum.setVisibility(View.VISIBLE);
            ivAlbum.setImageURI(Utils.parseUri(Utils.buildImageUrl(getActivity(), jiaXIaoModel.getThum(),
                    ivAlbum.getWidth(), ivAlbum.getHeight(), Utils.IMGTYPE.WH)));
        } else {
            ivAlbum.setVisibility(View.GONE);
        }

        tvContent.setText(HttpUtils.getAllContent(jiaXIaoModel.getContent()));

        // The outer audio and vote container is hidden only when both flags are 0. For example,
        // exist_voice 1 and exist_vote 0 shows the container with rl_audio visible and rl_vote
        // gone.
        if (jiaXIaoModel.getExist_voice() == 0 && jiaXIaoModel.getExist_vote() == 0)
            rlAudioVote.setVisibility(View.GONE);
        else
            rlAudioVote.setVisibility(View.VISIBLE);

        if (jiaXIaoModel.getExist_vote() == 0)
            rl_vote.setVisibility(View.GONE);
        else
            rl_vote.setVisibility(View.VISIBLE);

        if (jiaXIaoModel.getExist_voice() == 0)
            rl_audio.setVisibility(View.GONE);
        else
            rl_audio.setVisibility(View.VISIBLE);

        // Both counts are written on every bind, so changes made by receiverEventBus appear after
        // the next redraw.
        tvConnNum.setText(String.valueOf(jiaXIaoModel.getComment_num()));

        tvPraiseNum.setText(String.valueOf(jiaXIaoModel.getZan_num()));


    }

    /**
     * Unlike the other binders, this sets avatar, name and time even when the ExamModel is null.
     * Only the score parts depend on the model.
     */
    private void bindExamItem(BaseViewHolder holder, final int position) {
        SimpleDraweeView rlvAvatar = (SimpleDraweeView) holder.getView(R.id.rlvAvatar);
        TextView tvName = (TextView) holder.getView(R.id.tvName);
        TextView tvDate = (TextView) holder.getView(R.id.tvDate);
        TextView tvContent = (TextView) holder.getView(R.id.tvContent);
        TextView tvType = (TextView) holder.getView(R.id.tvType);
        TextView tvTotalScore = (TextView) holder.getView(R.id.tvTotalScore);
        TextView tvTotalTitle = (TextView) holder.getView(R.id.tvTotalTitle);
        TextView tvClassAvgScore = (TextView) holder.getView(R.id.tvClassAvgScore);
        TextView tvObject = (TextView) holder.getView(R.id.tvObject);
        RecyclerView rlvScore = (RecyclerView) holder.getView(R.id.rlvScore);
        ExamModel examModel = msgList.get(position).getExamModel();
        Utils.loadAvatar(rlvAvatar.getContext(), msgList.get(position).getTeacher_name(), msgList
                .get(position).getSex() + "", rlvAvatar, msgList.get(position).getAvatar(), 12);
        tvName.setText(msgList.get(position).getTeacher_name());
        tvDate.setText(Utils.formatTimeAgo(String.valueOf(msgList.get(position).getCreate())));
        if (examModel != null) {
            // Id 11 shows the total score and a grid of per-course results. Id 12 shows one
            // course's score and hides the grid.
            if (msgList.get(position).getFunction_id() == 11) {
                tvTotalTitle.setText("总分：");
                tvTotalScore.setText(Utils.formatScore(examModel.getTotal_score()));
                rlvScore.setVisibility(View.VISIBLE);
                // The grid is only filled when the model carries a course list.
                if (examModel.getCourse() != null)
                    setupCourseList(examModel.getCourse(), rlvScore, msgList.get(position).getFunction_id(), position);
            } else {
                tvTotalTitle.setText(examModel.getCourse_name() + "得分：");
                tvTotalScore.setText(Utils.formatScore(examModel.getScore()));
                rlvScore.setVisibility(View.GONE);
            }
            tvType.setText(examModel.getType_name());
            tvContent.setText(examModel.getName());
            // The class average is formatted with the same formatScore call as the row's own
            // score.
            tvClassAvgScore.setText(Utils.formatScore(examModel.getClass_avg_score()));
            tvObject.setText(examModel.getObject());
        }


    }

    /**
     * Opens the screen for a tapped row. It takes ids from the row's parameter JSON and other
     * values from the row's parsed model.
     */
    private void openItemDetail(int position) {
        try {
            // An empty parameter is replaced by {} in the row itself, so the parse below succeeds
            // and each optInt returns 0. A non-empty string that is not valid JSON throws, is
            // caught below, and opens nothing.
            if(TextUtils.isEmpty(msgList.get(position).getParameter()))
                msgList.get(position).setParameter("{}");
            JSONObject jsonObject = new JSONObject(msgList.get(position).getParameter());

            // Ids without a case open nothing. So do rows whose needed model is null.
            switch (msgList.get(position).getFunction_id()) {
                case 1:
                    //公告
                    AnnouncementDetailActivity_.intent(getActivity())
                            .extra("noticep_id", jsonObject.optInt("noticep"))
                            .extra("function_id", msgList.get(position).getFunction_id())
                            .start();
                    break;
                case 6:
                case 7:
                    // A row whose detail did not parse opens nothing.
                    if (msgList.get(position).getMoralActiveModel() == null) {
                        break;
                    }
                    // The activity id comes from the parameter and the rest from the model. For
                    // example, a parameter of {"activity":5} sends activity_id 5.
                    ActiveMainActivity_.intent(getActivity())
                            .extra("activity_id", jsonObject.optInt("activity"))
                            .extra("class_id", msgList.get(position).getMoralActiveModel().getClass_id())
                            .extra("type_name", msgList.get(position).getMoralActiveModel().getType_name())
                            .extra("comment_index_id", msgList.get(position).getMoralActiveModel().getComment_index_id())
                            .extra("url", msgList.get(position).getUrl())
                            .start();
                    break;
                case 10:
                    //练习
                    if (msgList.get(position).getLianXiModel() == null) {
                        break;
                    }
                    // have_stem 1 opens the analysis screen, and any other value opens the commit
                    // screen. Both get the same extras, with exercise_id taken from the parameter
                    // key exercise.
                    if (msgList.get(position).getLianXiModel().getHave_stem() == 1) {
                        LianXiWithAnalyActivity_.intent(getActivity())
                                .extra("exercise_id", jsonObject.optInt("exercise"))
                                .extra("course_name", msgList.get(position).getLianXiModel().getCourse_name())
                                .extra("exit_answer", msgList.get(position).getLianXiModel().getAnswer())
                                .extra("activity_key", 2)
                                .extra("is_error_ben", 0)
                                .start();
                    } else {
                        LianXiCommitActivity_.intent(getActivity())
                                .extra("exercise_id", jsonObject.optInt("exercise"))
                                .extra("course_name", msgList.get(position).getLianXiModel().getCourse_name())
                                .extra("exit_answer", msgList.get(position).getLianXiModel().getAnswer())
                                .extra("activity_key", 2)
                                .extra("is_error_ben", 0)
                                .start();
                    }

                    break;
                case 11:
                case 12:
                    // Rows 11 and 12 open a web page only when url is non-empty. The url is
                    // appended to the API base address.
                    if (!TextUtils.isEmpty(msgList.get(position).getUrl())) {
                        RefreshWebActivity_.intent(getActivity()).extra("url", HttpRequest.getApiBaseUrl(getActivity()) + msgList.get(position).getUrl()).start();
                    }
                    break;
                case 19:
                    //请假
                    QingjiaIndexActivity_.intent(getActivity()).start();
                    break;
            }
        } catch (JSONException e) {
            // A parse failure is only logged, so the tap does nothing.
            e.printStackTrace();
        }

    }

    /**
     * Attaches a new course adapter to the grid each time an id 11 row is bound with courses. This
     * keeps a recycled grid from showing another row's courses.
     */
    private void setupCourseList(final List<ExamModel.CourseEntity> courseEntities, RecyclerView
            rlvCourses, final int functionId, final int position) {
        NormalAdapter<ExamModel.CourseEntity> coursesAdapter = new NormalAdapter<ExamModel
                .CourseEntity>(courseEntities, R.layout.item_exam_course_layout) {
            @Override
            protected void convert(BaseViewHolder holder, int pos) {
                TextView tvCourseName = (TextView) holder.getView(R.id.tvCourseName);
                TextView tvCourseScore = (TextView) holder.getView(R.id.tvCourseScore);
                tvCourseName.setText(courseEntities.get(pos).getName() + "：");
                // Type 1 courses show a formatted numeric score. Other types show - for an empty
                // score, 不合格 for exactly "0" and 合格 for any other value. The match is on the
                // string, so "0.0" shows 合格.
                if (courseEntities.get(pos).getType() == 1) {
                    tvCourseScore.setText(Utils.formatScore(courseEntities.get(pos).getScore()));
                } else {
                    if (TextUtils.isEmpty(courseEntities.get(pos).getScore())) {
                        tvCourseScore.setText("-");
                    } else {
                        if (courseEntities.get(pos).getScore().equals("0")) {
                            tvCourseScore.setText("不合格");
                        } else {
                            tvCourseScore.setText("合格");
                        }
                    }
                }
            }
        };
        // Three courses per grid row. Auto-measure lets the nested grid size itself to its content
        // inside the outer list.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        manager.setAutoMeasureEnabled(true);
        rlvCourses.setItemAnimator(new DefaultItemAnimator());
        rlvCourses.setHasFixedSize(true);
        rlvCourses.setLayoutManager(manager);
        rlvCourses.setAdapter(coursesAdapter);
        // A tap on any course cell opens the same web page as tapping the row. Only ids 11 and 12
        // react, and the captured position indexes msgList, not the course list.
        coursesAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                switch (functionId) {
                    case 11:
                    case 12:
                        if (!TextUtils.isEmpty(msgList.get(position).getUrl())) {
                            RefreshWebActivity_.intent(getActivity()).extra("url", HttpRequest.getApiBaseUrl(getActivity()) + msgList.get(position).getUrl()).start();
                        }
                        break;
                }
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(MessageEvent event) {
        // Both handled codes change the row at clickedPosition. That index must still point at the
        // tapped row, and the row must have a parsed JiaXIaoModel.
        switch (event.getCode()) {
            case 100004:
                // zan_value 0 removes a praise, anything else adds one
                int zanValue = event.getData().getInt("zan_value");
                // Adjusts zan_num by one. For example, zan_num 5 becomes 4 for zan_value 0 and 6
                // for any other value, and the redraw below shows it.
                msgList.get(clickedPosition).getJiaXIaoModel().setZan_num(zanValue == 0 ? msgList.get(clickedPosition).getJiaXIaoModel().getZan_num() - 1 : msgList.get(clickedPosition).getJiaXIaoModel().getZan_num() + 1);
                loadDataOnce();
                break;
            case 100005:
                // Each event adds one comment, so comment_num 3 becomes 4 and appears after the
                // redraw below.
                msgList.get(clickedPosition).getJiaXIaoModel().setComment_num(msgList.get(clickedPosition).getJiaXIaoModel().getComment_num() + 1);
                loadDataOnce();
                break;
            default:
                break;
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus keeps no reference to the destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }
}
