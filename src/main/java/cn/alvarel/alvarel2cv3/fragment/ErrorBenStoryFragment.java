/*
 * Fetches a lesson's basic details by source uuid and lists the teacher's files by name. A tap
 * opens the file's URL through an ACTION_VIEW intent. onCreate reads the arguments. After every
 * view creation onViewsReady sends the request and builds the list. The adapter shares the files
 * list, so a response only replaces that list's contents and notifies the adapter. The title comes
 * from the host activity's tag and can be set again through showTitle.
 */
package cn.alvarel.alvarel2cv3.fragment;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.BaseFragment;
import cn.alvarel.alvarel2cv3.activity.ErrorBenActivity;
import cn.alvarel.alvarel2cv3.adapter.NormalAdapter;
import cn.alvarel.alvarel2cv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2cv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2cv3.response.BaseModel;
import cn.alvarel.alvarel2cv3.response.ErrorKetangDetailModel;
import cn.alvarel.alvarel2cv3.response.NormalCallBack;
import cn.alvarel.alvarel2cv3.utils.HttpRequest;
import cn.alvarel.alvarel2cv3.utils.Utils;
import cn.alvarel.alvarel2cv3.wuxi.R;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the teacher's files of a lesson; a tap opens one. Its title is the tag held by
 * ErrorBenActivity, shown again when the activity sets it.
 */
@EFragment(R.layout.fragment_errorben_story)
public class ErrorBenStoryFragment extends BaseFragment {
    /**
     * Null until the views are injected, which is why showTitle checks it.
     */
    @ViewById(R.id.tvErrTitle)
    TextView titleText;
    @ViewById(R.id.rvErrRecycle)
    RecyclerView resourceList;
    private String type;
    private String lessonId;
    /**
     * The only argument sent with the request, as the "uuid" parameter.
     */
    private String sourceUuid;
    /**
     * Starts as an empty model and is replaced by each successful response.
     */
    private ErrorKetangDetailModel detail = new ErrorKetangDetailModel();
    /**
     * The adapter holds this same list, so contents are cleared and refilled in place and the
     * reference never changes.
     */
    private List<ErrorKetangDetailModel.FilesTeacherEntity> files = new ArrayList<>();
    private NormalAdapter<ErrorKetangDetailModel.FilesTeacherEntity> ncAdapter;

    /**
     * The three keys must match the ones read back in onCreate.
     */
    public static ErrorBenStoryFragment_ newInstance(String type, String lessonId, String sourceUuid) {
        ErrorBenStoryFragment_ fragment = new ErrorBenStoryFragment_();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("lesson_id", lessonId);
        bundle.putString("source_uuid", sourceUuid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lessonId = getArguments().getString("lesson_id");
        type = getArguments().getString("type");
        sourceUuid = getArguments().getString("source_uuid");
    }

    /**
     * Runs each time the view is created. The list is built at once and filled when the request
     * answers.
     */
    @AfterViews
    void onViewsReady() {
        loadDetail();
        setupList();
    }

    public void loadDetail() {
        // onFail is empty, so on failure the list keeps its previous files, or stays empty on the
        // first load.
        HttpRequest.newRequest(getActivity(), "6/", "teaching/lesson_details_uuke_basic")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("uuid", sourceUuid)
                .build().execute(new NormalCallBack<BaseModel<ErrorKetangDetailModel>>() {
            @Override
            public void onSuccess(BaseModel<ErrorKetangDetailModel> m) {
                onDetailLoaded(m);
            }

            @Override
            public void onFail(ws_ret ex) {
            }

            public void onDetailLoaded(BaseModel<ErrorKetangDetailModel> m) {
                // Assumes m and its data are non-null. A null file list leaves the list empty.
                detail = m.getData();
                files.clear();
                if (detail.getFiles_teacher() != null) {
                    files.addAll(detail.getFiles_teacher());
                }
                // ncAdapter is assigned in setupList, which runs right after loadDetail returns in
                // onViewsReady.
                ncAdapter.notifyDataSetChanged();
            }
        });
    }

    private void setupList() {
        // Requires the host to be ErrorBenActivity. Shows the tag the activity holds at this
        // moment; showTitle shows it again once it is set.
        showTitle(((ErrorBenActivity) getActivity()).getTag());
        Utils.setupLinearLayout(getActivity(), resourceList);
        ncAdapter = new NormalAdapter<ErrorKetangDetailModel.FilesTeacherEntity>(files, R.layout.item_errorben_story_download) {
            @Override
            protected void convert(BaseViewHolder holder, int position) {
                // Every row shows the same icon, whatever the file's type.
                ImageView img = (ImageView) holder.getView(R.id.errorben_detail_download_doc);
                TextView textView = (TextView) holder.getView(R.id.errorben_detail_download_title);
                textView.setText(files.get(position).getName());
                img.setImageResource(R.mipmap.docppt);
            }
        };
        ncAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The stored URL goes through Utils.ensureFullUrl before it is parsed.
                // startActivity throws ActivityNotFoundException if no installed app can view the
                // URI.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.ensureFullUrl(files.get(position).getUrl()))));
            }
        });
        resourceList.setAdapter(ncAdapter);
    }

    /**
     * Public so the host can push a new title. Calls made before the views exist are ignored.
     */
    public void showTitle(String tag) {
        if (titleText != null) {
            titleText.setText(tag);
        }
    }


}
