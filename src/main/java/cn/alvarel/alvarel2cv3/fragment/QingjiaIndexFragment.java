/*
 * Shows a paged pull-to-refresh list of MsgCenterModel entries for the module passed in through
 * newInstance. Once the views are bound, it loads any list cached under "qingjia_list" into
 * qingjiaList and schedules an automatic refresh. A refresh resets lastId to 0 and calls
 * requestList(1); load-more calls requestList(2) with the current lastId. Each success parses the
 * detail JSON of function_id 19 entries into QingjiaModel, appends the page, stores the server's
 * last_id, re-caches the whole list and rebinds the adapter. An EventBus event of type 10013 runs
 * the refresh setup again; registration in onCreate is paired with unregistration in onDestroy.
 */
package cn.alvarel.alvarel2cv3.fragment;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.BaseLazyFragment;
import cn.alvarel.alvarel2cv3.activity.QingjiaIndexActivity_;
import cn.alvarel.alvarel2cv3.adapter.NormalAdapter;
import cn.alvarel.alvarel2cv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2cv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2cv3.event.MessageEvent;
import cn.alvarel.alvarel2cv3.response.BaseModel;
import cn.alvarel.alvarel2cv3.response.ModuleModel;
import cn.alvarel.alvarel2cv3.response.MsgCenterModel;
import cn.alvarel.alvarel2cv3.response.NormalCallBack;
import cn.alvarel.alvarel2cv3.response.QingjiaModel;
import cn.alvarel.alvarel2cv3.utils.CacheUtils;
import cn.alvarel.alvarel2cv3.utils.HttpRequest;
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

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.activity_qingjia_index)
public class QingjiaIndexFragment extends BaseLazyFragment {

    @ViewById(R.id.mRecycleQingjia)
    RecyclerView recyclerView;
    @ViewById(R.id.mRefreshQingjia)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.woyaoqingjia)
    TextView woyaoTextView;
    @ViewById(R.id.mStateViewQingjia)
    MultiStateView mStateView;

    /**
     * Built by setupAdapter and reused for as long as it is still the RecyclerView's adapter.
     */
    private NormalAdapter adapter;
    /**
     * Backing list shared by the adapter, handleSuccess (clears and appends) and the cache (saved
     * after each success); loadDataOnce replaces it with the cached copy.
     */
    private List<MsgCenterModel.ListEntity> qingjiaList = new ArrayList<>();
    /**
     * Read from the arguments in onCreate; its module_id goes into every list request.
     */
    private ModuleModel.ListEntity module;
    /**
     * Created in loadDataOnce and used in handleSuccess to parse each entry's detail string.
     */
    private Gson gson;

    /**
     * Paging cursor sent as last_id: 0 starts from the top (set on each refresh), then the
     * server's last_id after a success, and -1 after an empty load-more page, which turns
     * load-more off in onAfter.
     */
    private int lastId = 0;

    public static QingjiaIndexFragment_ newInstance(ModuleModel.ListEntity moduleModel) {
        QingjiaIndexFragment_ fragment = new QingjiaIndexFragment_();
        Bundle bundle = new Bundle();
        bundle.putSerializable("Module", moduleModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The lazy-load hooks from BaseLazyFragment do nothing here; loading starts from loadDataOnce
     * instead.
     */
    @Override
    protected void onVisible() {

    }

    @Override
    protected void onInvisible() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments set by newInstance; without them getArguments() is null and this line
        // throws.
        module = (ModuleModel.ListEntity) getArguments().getSerializable("Module");
        // Lets receiverEventBus get events on the main thread until onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @AfterViews
    void loadDataOnce() {
        woyaoTextView.setVisibility(View.GONE);
        //绑定错误重试
        bindErrorRetry(refreshLayout, mStateView);
        //绑定空重试
        bindEmptyRetry(refreshLayout, mStateView);
        // With no modifiers given, Gson excludes no field by modifier, so static and transient
        // fields are also parsed.
        gson = new GsonBuilder().excludeFieldsWithModifiers().create();

        // The result is cast without a check; a null result is replaced by an empty list below.
        qingjiaList = (List<MsgCenterModel.ListEntity>) CacheUtils.readObject(getActivity(), "qingjia_list");
        if (qingjiaList == null) {
            qingjiaList = new ArrayList<>();
        }
        // Starts in CONTENT so the refresh spinner is visible instead of an error or empty view.
        mStateView.setViewState(MultiStateView.ViewState.CONTENT);
        onFirstHidden();
    }

    /**
     * Installs the refresh listener and schedules refreshLayout.autoRefresh() after 500 ms. Event 10013 runs
     * this again, which replaces the listener and schedules another call.
     */
    private void onFirstHidden() {
        // The listener is installed below, before the 500 ms pass, so this autoRefresh reaches
        // onRefresh and then requestList(1).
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
                // Resetting the cursor makes the request fetch the first page; handleSuccess
                // clears the rows for type 1, so an old cursor would leave a later page shown
                // alone.
                lastId = 0;
                requestList(1);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Keeps lastId as stored by the last success, so the next page follows the rows
                // already shown.
                requestList(2);
            }
        });
    }

    // type 1 refreshes the list, type 2 loads the next page
    private void requestList(final int type) {
        HttpRequest.buildRequest(getActivity(), "/mockjsdata/", "pm/list_app_v3_1")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("last_id", String.valueOf(lastId))
                .addParams("module_id", String.valueOf(module.getModule_id()))
                .build().execute(new NormalCallBack<BaseModel<MsgCenterModel>>() {
            @Override
            public void onSuccess(BaseModel<MsgCenterModel> msgHomeModelBaseModel) {
                handleSuccess(msgHomeModelBaseModel);
            }

            @Override
            public void onAfter() {
                // Stops whichever spinner this request started, load-more for type 2 and refresh
                // otherwise.
                if (type == 2) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                    refreshLayout.setLoadMore(true);
                }
                // Example: page 1 returns last_id 40, so load-more sends last_id=40; if that page
                // is empty, onNoData sets -1 and load-more is disabled until a refresh resets the
                // cursor.
                if (lastId == -1) {
                    refreshLayout.setLoadMore(false);
                } else {
                    refreshLayout.setLoadMore(true);
                }
            }

            @Override
            public void onFail(ws_ret errorModel) {
                // A failed load-more only ends, keeping the rows shown.
                if (type == 2) {
                    return;
                }
                // Only a failed refresh shows the ERROR view; its retry was bound in loadDataOnce.
                mStateView.setEmptyMsg("请求错误，请重试");
                mStateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            public void handleSuccess(BaseModel<MsgCenterModel> classdetailModel) {
                // A refresh drops the old rows before appending, and leaves an earlier EMPTY or
                // ERROR view for CONTENT.
                if (type == 1) {
                    if (!qingjiaList.isEmpty()) {
                        qingjiaList.clear();
                    }
                    if (mStateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                        mStateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }
                }
                // Only entries whose function_id is 19 get a parsed QingjiaModel; the others keep
                // none, and convert leaves their row views unfilled.
                for (int i = 0; i < classdetailModel.getData().getList().size(); i++) {
                    if (classdetailModel.getData().getList().get(i).getFunction_id() == 19) { //请假
                        classdetailModel.getData().getList().get(i).setmQingjiaModel(gson.fromJson(classdetailModel.getData().getList().get(i).getDetail(), QingjiaModel.class));
                    }
                }

                if (classdetailModel != null) {
                    // Appends after the kept rows, so a load-more page extends the list rather
                    // than replacing it.
                    qingjiaList.addAll(classdetailModel.getData().getList());
                }
                // The server's last_id becomes the cursor for the next load-more.
                lastId = classdetailModel.getData().getLast_id();
                // Saves the whole accumulated list under the same key that loadDataOnce reads.
                CacheUtils.saveObject(getActivity(), "qingjia_list", qingjiaList);
                setupAdapter();
            }

            @Override
            public void onNoData(ws_ret errorModel) {
                // An empty load-more page keeps the rows shown and ends paging in onAfter.
                if (type == 2) {
                    // -1 marks the end of paging; onAfter reads it to disable load-more.
                    lastId = -1;
                    return;
                }
                // A refresh that returns nothing shows the EMPTY view with a fixed message.
                mStateView.setEmptyMsg("暂无请假信息");
                mStateView.setViewState(MultiStateView.ViewState.EMPTY);
            }
        });
    }

    /**
     * The adapter and RecyclerView are set up on the first successful response for each list
     * view. Later responses just notify the existing adapter.
     */
    private void setupAdapter() {
        // Only notifies when this adapter is still attached; otherwise a new adapter over
        // qingjiaList is built and set.
        if (adapter != null && recyclerView.getAdapter() == adapter) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new NormalAdapter<MsgCenterModel.ListEntity>(qingjiaList, R.layout.item_qingjia_layout) {
                @Override
                protected void convert(BaseViewHolder baseViewHolder, int position) {
                    SimpleDraweeView teacherAvatar = (SimpleDraweeView) baseViewHolder.getView(R.id.rlQingAvatar);
                    TextView teacherName = (TextView) baseViewHolder.getView(R.id.tvQingName);
                    TextView createTime = (TextView) baseViewHolder.getView(R.id.tvQingDate);
                    TextView kaishi = (TextView) baseViewHolder.getView(R.id.tvQingKaishi);
                    TextView jieshu = (TextView) baseViewHolder.getView(R.id.tvQingJieshu);
                    TextView status = (TextView) baseViewHolder.getView(R.id.tvQingStatus);
                    TextView shiyou = (TextView) baseViewHolder.getView(R.id.tvQingShiyou);
                    // Rows with no parsed QingjiaModel skip all binding below.
                    QingjiaModel qingjiaModel = dataList.get(position).getmQingjiaModel();
                    if (qingjiaModel != null) {
                        Utils.loadAvatar(teacherAvatar.getContext(), dataList.get(position).getTeacher_name(), "" + dataList.get(position).getSex(), teacherAvatar, dataList.get(position).getAvatar(), 12);
                        teacherName.setText(dataList.get(position).getTeacher_name());
                        createTime.setText(Utils.formatTimeAgo(String.valueOf(dataList.get(position).getCreate())));

                        kaishi.setText(Utils.formatDate(String.valueOf(qingjiaModel.getBegin_time()), 6));
                        jieshu.setText(Utils.formatDate(String.valueOf(qingjiaModel.getEnd_time()), 6));
                        // Status 0 and 1 each get their own label, colour and background, and any
                        // other value hides the label; each branch sets visibility so a recycled
                        // row doesn't keep the previous row's state.
                        if (qingjiaModel.getStatus() == 0) { //未确认
                            status.setVisibility(View.VISIBLE);
                            status.setText("待确认");
                            status.setTextColor(ContextCompat.getColor(getActivity(), R.color._47A8E1));
                            status.setBackgroundResource(R.drawable.qingjia_daiqueren);
                        } else if (qingjiaModel.getStatus() == 1) {
                            status.setText("已确认");
                            status.setVisibility(View.VISIBLE);
                            status.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                            status.setBackgroundResource(R.drawable.qingjia_yiqueren);
                        } else {
                            status.setVisibility(View.GONE);
                        }
                        shiyou.setText("请假事由：" + qingjiaModel.getRemark());
                    }
                }
            };
            // Any row opens QingjiaIndexActivity_ without passing the clicked row.
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    QingjiaIndexActivity_.intent(getActivity()).start();
                }
            });
            // The layout manager is set up before the adapter is attached.
            Utils.setupLinearLayout(getActivity(), recyclerView);
            recyclerView.setAdapter(adapter);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(MessageEvent messageEvent) {
        // Only type 10013 is handled; all other types are ignored.
        switch (messageEvent.getType()) {
            case 10013: {
                onFirstHidden();
            }
            break;
            default:
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate so events stop reaching the destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
}
