/*
 * Keeps the shared list qingjiaList, the adapter over it and the cursor lastId. A refresh resets
 * lastId to 0 and requestList(1) replaces the rows; load-more calls requestList(2), which appends.
 * Each success stores the server's last_id as the cursor for the next request. A lastId of -1, set
 * when a load-more returns no data, marks the end and turns load-more off in onAfter. The activity
 * registers on EventBus in initViews and unregisters in onDestroy.
 */
package cn.alvarel.alvarel2cv3.activity;

import android.jiang.com.library.ws_ret;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.BaseToolbarActivity;
import cn.alvarel.alvarel2cv3.adapter.NormalAdapter;
import cn.alvarel.alvarel2cv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2cv3.event.MessageEvent;
import cn.alvarel.alvarel2cv3.response.BaseModel;
import cn.alvarel.alvarel2cv3.response.NormalCallBack;
import cn.alvarel.alvarel2cv3.response.QingjiaListModel;
import cn.alvarel.alvarel2cv3.utils.HttpRequest;
import cn.alvarel.alvarel2cv3.utils.Utils;
import cn.alvarel.alvarel2cv3.widget.MultiStateView;
import cn.alvarel.alvarel2cv3.wuxi.R;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The child's leave requests (student_leave/list), newest first, paged by a last_id cursor.
 * 我要请假 opens the request form; a row's 修改 opens it on that request and 销假 opens the
 * cancel screen. Event 10013 (a request saved or cancelled) reloads the list.
 */
@EActivity(R.layout.activity_qingjia_index)
public class QingjiaIndexActivity extends BaseToolbarActivity {

    @ViewById(R.id.mRecycleQingjia)
    RecyclerView recyclerView;
    @ViewById(R.id.mRefreshQingjia)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.woyaoqingjia)
    TextView woyaoTextView;
    @ViewById(R.id.mStateViewQingjia)
    MultiStateView mStateView;

    private NormalAdapter<QingjiaListModel.ListEntity> adapter;
    /**
     * The adapter holds this same list, which is cleared and filled in place, so the field must
     * never be reassigned.
     */
    private List<QingjiaListModel.ListEntity> qingjiaList = new ArrayList<>();
    /**
     * 0 asks for the first page; -1 means no more pages.
     */
    private int lastId = 0;

    @AfterViews
    void initViews() {
        setTitleText("请假");
        // Balanced by the unregister in onDestroy.
        EventBus.getDefault().register(this);
        bindErrorRetry(refreshLayout, mStateView);
        bindEmptyRetry(refreshLayout, mStateView);
        adapter = new NormalAdapter<QingjiaListModel.ListEntity>(qingjiaList, R.layout.item_qingjia_list) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, int position) {
                // final because the click listeners below capture this row's entity.
                final QingjiaListModel.ListEntity entity = dataList.get(position);
                ((TextView) baseViewHolder.getView(R.id.tvListKaishi)).setText(Utils.formatDate(String.valueOf(entity.getBegin_time()), 6));
                ((TextView) baseViewHolder.getView(R.id.tvListJieshu)).setText(Utils.formatDate(String.valueOf(entity.getEnd_time()), 6));
                ((TextView) baseViewHolder.getView(R.id.tvListShiyou)).setText("请假事由：" + entity.getRemark());
                TextView status = (TextView) baseViewHolder.getView(R.id.tvListStatus);
                TextView edit = (TextView) baseViewHolder.getView(R.id.tvListEdit);
                // Status 0 is pending; any other value is shown as confirmed.
                if (entity.getStatus() == 0) {
                    status.setText("待确认");
                    status.setTextColor(ContextCompat.getColor(QingjiaIndexActivity.this, R.color._47A8E1));
                    status.setBackgroundResource(R.drawable.qingjia_daiqueren);
                } else {
                    status.setText("已确认");
                    status.setTextColor(ContextCompat.getColor(QingjiaIndexActivity.this, R.color.white));
                    status.setBackgroundResource(R.drawable.qingjia_yiqueren);
                }
                // A confirmed request can no longer be edited, only ended early.
                edit.setVisibility(entity.getStatus() == 0 ? View.VISIBLE : View.GONE);
                // The listener is attached for every row, but a hidden edit view cannot be
                // clicked.
                edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isModel true together with the entity opens the form in edit mode;
                        // onApplyClick passes false and no model.
                        QingjiaShenqinActivity_.createIntentBuilder(QingjiaIndexActivity.this).extra("isModel", true).extra("model", entity).start();
                    }
                });
                // 销假 is offered for both pending and confirmed requests.
                baseViewHolder.getView(R.id.tvListXiaojia).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QingjiaXiaojiaActivity_.intent(QingjiaIndexActivity.this).extra("model", entity).start();
                    }
                });
            }
        };
        Utils.setupLinearLayout(this, recyclerView);
        recyclerView.setAdapter(adapter);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // The cursor is reset before the request so that a refresh starts at the first
                // page and not after the last loaded row.
                lastId = 0;
                requestList(1);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                requestList(2);
            }
        });
        // autoRefresh goes through onRefresh, so the first load uses the same path as a
        // pull-to-refresh.
        refreshLayout.autoRefresh();
    }

    @Click(R.id.woyaoqingjia)
    void onApplyClick() {
        QingjiaShenqinActivity_.createIntentBuilder(this).extra("isModel", false).start();
    }

    // type 1 refreshes the list, type 2 loads the next page
    private void requestList(final int type) {
        // Only last_id is sent; the server decides the page size.
        HttpRequest.get(this, "/mockjsdata/", "student_leave/list")
                .addHeader("k12av", "1.1")
                .addParams("last_id", String.valueOf(lastId))
                .build().execute(new NormalCallBack<BaseModel<QingjiaListModel>>() {
            @Override
            public void onSuccess(BaseModel<QingjiaListModel> model) {
                // Clearing here, and not before the request, keeps the old rows on screen until
                // the new ones arrive.
                if (type == 1) {
                    qingjiaList.clear();
                }
                // Each success switches back to content, replacing any earlier error or empty
                // state.
                mStateView.setViewState(MultiStateView.ViewState.CONTENT);
                qingjiaList.addAll(model.getData().getList());
                // For example, if the first page returns last_id 42, the next load-more sends
                // last_id=42.
                lastId = model.getData().getLast_id();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onAfter() {
                // Ends whichever spinner this request started. Load-more stays enabled until
                // lastId becomes -1; a refresh sets it back to 0 and re-enables it.
                if (type == 2) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }
                refreshLayout.setLoadMore(lastId != -1);
            }

            @Override
            public void onFail(ws_ret errorModel) {
                // A failure on either type shows the error view and leaves the list and the cursor
                // unchanged.
                mStateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            @Override
            public void onNoData(ws_ret errorModel) {
                // No data on a refresh empties the list and shows the empty message. No data on a
                // load-more keeps the rows and sets lastId to -1 to mark the end.
                if (type == 1) {
                    qingjiaList.clear();
                    adapter.notifyDataSetChanged();
                    mStateView.setEmptyMsg("暂无请假记录");
                    mStateView.setViewState(MultiStateView.ViewState.EMPTY);
                } else {
                    lastId = -1;
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(MessageEvent messageEvent) {
        // 10013 is the only event type handled. autoRefresh goes through onRefresh, so the cursor
        // is reset as well.
        if (messageEvent.getType() == 10013) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, so no event reaches the activity while it is being
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
