/*
 * Shows a paged list of a course's lessons, each with its wrong-answer count, and opens the error
 * book of the lesson the user taps. onCreate reads the arguments set by newInstance. Once the
 * views are bound, init wires the retries, shows the content state and schedules an automatic
 * refresh. Refresh and load-more both go through loadData, whose callback clears or extends the
 * shared list, takes page and total from the server, and shows either the empty view or the list
 * built by showList. Paging follows the same steps as WrongLianXiFragment, with pages of 10.
 */
package cn.alvarel.alvarel2cv3.fragment;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.BaseFragment;
import cn.alvarel.alvarel2cv3.activity.ErrorBenActivity_;
import cn.alvarel.alvarel2cv3.adapter.NormalAdapter;
import cn.alvarel.alvarel2cv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2cv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2cv3.response.BaseModel;
import cn.alvarel.alvarel2cv3.response.NormalCallBack;
import cn.alvarel.alvarel2cv3.response.WrongListModel;
import cn.alvarel.alvarel2cv3.utils.HttpRequest;
import cn.alvarel.alvarel2cv3.utils.ToastUtils;
import cn.alvarel.alvarel2cv3.utils.Utils;
import cn.alvarel.alvarel2cv3.widget.MultiStateView;
import cn.alvarel.alvarel2cv3.wuxi.R;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_wrongquestion)
public class WrongQuestionFragment extends BaseFragment {

    @ViewById(R.id.multiStateView)
    MultiStateView multiStateView;
    @ViewById(R.id.mWrongQuestionRefresh)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.mRecycleWrong)
    RecyclerView recyclerView;

    /**
     * Current page, counted from 1: reset on refresh, raised before a load-more, lowered after a
     * failed one, and replaced by the server's page on success.
     */
    private int page;
    /**
     * Server's total lesson count; it stays 0 until the first non-empty reply.
     */
    private int total;

    private NormalAdapter adapter;
    /**
     * Format with two positional slots, the wrong count first and the total second.
     */
    private String resultTemplate = "错误%1$s题/共%2$s题";
    /**
     * Rows shared by the adapter and the request callback; a refresh clears it and every reply
     * appends to it.
     */
    private ArrayList<WrongListModel.ListEntity> list = new ArrayList<>();
    private String courseId;

    private String functionName;
    private String courseName;



    /**
     * Returns the binding subclass, so the views get bound and init runs, with the values stored
     * under the keys that loadArguments reads.
     */
    public static WrongQuestionFragment_ newInstance(String courseId,String functionName,String courseName) {
        Bundle args = new Bundle();
        args.putString("course_id", courseId);
        args.putString("function_name", functionName);
        args.putString("course_name", courseName);
        WrongQuestionFragment_ fragment = new WrongQuestionFragment_();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);
        refreshLayout.setLoadMore(true);

        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
                                                     @Override
                                                     public void onRefresh(MaterialRefreshLayout refreshLayout) {
                                                         // Resets paging before the request, because loadData
                                                         // reads page.
                                                         page = 1;
                                                         loadData(1);
                                                     }

                                                     @Override
                                                     public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                                                         // Pages hold 10 lessons. With total 25, page 2 gives
                                                         // 20 < 25, so page 3 loads; page 3 gives 30 >= 25,
                                                         // so only the toast shows and the spinner stops.
                                                         if (page * 10 >= total) {
                                                             ToastUtils.show(refreshLayout, "没有更多数据");
                                                             refreshLayout.finishRefreshLoadMore();
                                                             return;
                                                         }
                                                         // Raised before loadData because the request sends
                                                         // it; onFail lowers it again if this load-more
                                                         // fails.
                                                         page++;
                                                         loadData(2);
                                                     }
                                                 }

        );
    }

    /**
     * Expects the bundle that newInstance builds; a key that is absent leaves its field null.
     */
    public void loadArguments() {
        courseId = getArguments().getString("course_id");
        functionName = getArguments().getString("function_name");
        courseName = getArguments().getString("course_name");
        Log.i("gadfsdfaf", "getExtra: " + courseId + functionName + courseName);
    }

    /**
     * 基础列表请求数据
     *
     * @param loadType 请求类型
     */
    public void loadData(final int loadType) {
        // Requests one page of the course's lessons. loadType 1 replaces the list and 2 appends to
        // it.
        HttpRequest.newRequest(getActivity(), "6/", "teaching/list_lessons")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("page", String.valueOf(page))
                .addParams("course_id", courseId)
                .build()
                .execute(new NormalCallBack<BaseModel<WrongListModel>>() {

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
                    public void onSuccess(BaseModel<WrongListModel> object) {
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

                    public void handleData(BaseModel<WrongListModel> model) {

                        // A refresh clears the old rows and restores the content view, so a reply
                        // after an error or empty screen shows the list again.
                        if (loadType == 1) {
                            if (list != null)
                                list.clear();

                            if (multiStateView.getViewState() != MultiStateView.ViewState.CONTENT)
                                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        }

                        if (model.getData().getList() != null) {
                            list.addAll(model.getData().getList());
                        }
                        if (list.size() == 0 || list == null) {
                            showEmpty();
                        } else {
                            // Only a non-empty list updates page and total, which feed the next
                            // load-more check.
                            page = model.getData().getPagenation().getPage();
                            total = model.getData().getPagenation().getTotal();
                            showList();
                        }
                    }

                    @Override
                    public void onNoData(ws_ret failRet) {
                        // No data on a load-more keeps the rows and only stops the spinner; on a
                        // refresh it shows the empty screen.
                        if (loadType == 2) {
                            refreshLayout.finishRefreshLoadMore();
                        } else {
                            showEmpty();
                        }
                    }
                });
    }

    private void showEmpty() {
        multiStateView.setEmptyIcon(getString(R.string.icon_error_ben));
        // Sets the lesson-specific empty message before switching to the empty state.
        multiStateView.setEmptyMsg("恭喜您，本堂课无错题。");
        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
    }

    private void showList() {

        // The layout manager and adapter are set up once for each list view. Later calls only
        // notify the adapter.
        if (adapter != null && recyclerView.getAdapter() == adapter) {
            adapter.notifyDataSetChanged();
        } else {
            Utils.setupLinearLayout(getActivity(), recyclerView);
            adapter = new NormalAdapter<WrongListModel.ListEntity>(list, R.layout.item_wrongquestion) {
                @Override
                protected void convert(BaseViewHolder holder, final int position) {

                    TextView title = holder.getView(R.id.item_wrong_title);
                    TextView tvDate = holder.getView(R.id.item_wrong_time);
                    TextView tvResult = holder.getView(R.id.item_wrong_right);

                    title.setText(list.get(position).getLesson_title());
                    tvDate.setText(list.get(position).getDate() + " " + list.get(position).getWeekday());
                    // Equal total and right counts show 全部正确. Otherwise the wrong count is total
                    // minus right, so total 10 and right 7 show 错误3题/共10题.
                    if (list.get(position).getTotal() == list.get(position).getRight()) {
                        tvResult.setText("全部正确");
                    } else {
                        tvResult.setText(
                                String.format(resultTemplate,
                                        list.get(position).getTotal() - list.get(position).getRight(),
                                        list.get(position).getTotal()));
                    }
                }
            };
            adapter.setOnItemClickListener(new OnItemClickListener() {
                          @Override
                          public void onItemClick(int position) {
                              // Opens the error book for the tapped lesson. source_uuid carries
                              // the uuid only when source is 1, and is an empty string otherwise.
                              ErrorBenActivity_.createIntent(getActivity())
                                      .extra("lesson_id", String.valueOf(list.get(position).getLesson_id()))
                                      .extra("function_name", functionName)
                                      .extra("course_name",courseName)
                                      .extra("source_uuid",list.get(position).getSource()==1?String.valueOf(list.get(position).getUuid()):"")
                                      .start();
                          }
                      }

            );
            recyclerView.setAdapter(adapter);
        }
    }

}
