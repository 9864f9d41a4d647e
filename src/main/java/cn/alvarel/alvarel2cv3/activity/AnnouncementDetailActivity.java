/*
 * Shows one announcement. initViews sets the title and asks pm/notice_detail for the noticep_id
 * extra. On success showDetail fills the avatar, teacher name, formatted time and content, and
 * appends one image view per picture; on failure the server message is toasted.
 */
package cn.alvarel.alvarel2cv3.activity;

import android.jiang.com.library.utils.HttpUtils;
import android.jiang.com.library.ws_ret;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.BaseToolbarActivity;
import cn.alvarel.alvarel2cv3.response.AnnDetailsModel;
import cn.alvarel.alvarel2cv3.response.BaseModel;
import cn.alvarel.alvarel2cv3.response.NormalCallBack;
import cn.alvarel.alvarel2cv3.utils.HttpRequest;
import cn.alvarel.alvarel2cv3.utils.ToastUtils;
import cn.alvarel.alvarel2cv3.utils.Utils;
import cn.alvarel.alvarel2cv3.wuxi.R;

import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 公告详情: the announcement noticep_id as pm/notice_detail gives it (teacher, time, content,
 * pictures).
 */
@EActivity(R.layout.activity_announcement_detail)
public class AnnouncementDetailActivity extends BaseToolbarActivity {
    @Extra("noticep_id")
    int noticepId;
    @ViewById(R.id.ivAnnAvatar)
    SimpleDraweeView avatarView;
    @ViewById(R.id.tvAnnTeacher)
    TextView teacherView;
    @ViewById(R.id.tvAnnTime)
    TextView timeView;
    @ViewById(R.id.tvAnnContent)
    TextView contentView;
    @ViewById(R.id.llAnnPictures)
    LinearLayout picturesLayout;

    @AfterViews
    void initViews() {
        setTitleText(getString(R.string.msg_announcement_title));
        // A noticep_id missing from the intent stays 0 and is sent as "0".
        HttpRequest.newRequest(this, "/mockjsdata/", "pm/notice_detail").with(this)
                .addParams("noticep_id", String.valueOf(noticepId)).build()
                .execute(new NormalCallBack<BaseModel<AnnDetailsModel>>() {
                    @Override
                    public void onSuccess(BaseModel<AnnDetailsModel> response) {
                        showDetail(response.getData());
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        ToastUtils.show(contentView, error.getMsg());
                    }
                });
    }

    private void showDetail(AnnDetailsModel detail) {
        // The teacher name and sex go to Utils.loadAvatar together with the image address, with
        // sex turned into a string by appending an empty string.
        Utils.loadAvatar(this, detail.getTeacher_name(), detail.getSex() + "", avatarView, detail.getAvatar(), 12);
        teacherView.setText(detail.getTeacher_name());
        // create_time is converted to a string and formatted with style 3 of Utils.formatDate.
        timeView.setText(Utils.formatDate(String.valueOf(detail.getCreate_time()), 3));
        // The content passes through HttpUtils.getAllContent before display.
        contentView.setText(HttpUtils.getAllContent(detail.getContent()));
        // A null picture list adds no views, and so does an empty one.
        if (detail.getPicture() != null) {
            for (AnnDetailsModel.PictureEntity picture : detail.getPicture()) {
                // Each picture gets its own full-width view with the height of msg_album_height.
                // Views are only ever added to picturesLayout here, never removed.
                SimpleDraweeView pictureView = new SimpleDraweeView(this);
                // The stored address is expanded by Utils.getImageUrl and then parsed into a Uri
                // for the view.
                pictureView.setImageURI(Utils.parseUri(Utils.getImageUrl(this, picture.getAddress())));
                picturesLayout.addView(pictureView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.msg_album_height)));
            }
        }
    }
}
