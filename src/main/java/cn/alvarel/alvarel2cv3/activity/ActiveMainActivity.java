/*
 * Shows one moral-education activity. initViews runs once the views are bound: it sets the toolbar
 * title from type_name, then asks moral/activity_detail for the activity_id and class_id extras.
 * On success it fills the title, type, time and content views from the returned model; on failure
 * it shows the server message as a toast. The extras must already be in the fields when initViews
 * runs, and ActiveMainActivity_ injects them before the layout is set.
 */
package cn.alvarel.alvarel2cv3.activity;

import android.jiang.com.library.utils.HttpUtils;
import android.jiang.com.library.ws_ret;
import android.text.TextUtils;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.BaseToolbarActivity;
import cn.alvarel.alvarel2cv3.response.BaseModel;
import cn.alvarel.alvarel2cv3.response.MoralActiveModel;
import cn.alvarel.alvarel2cv3.response.NormalCallBack;
import cn.alvarel.alvarel2cv3.utils.HttpRequest;
import cn.alvarel.alvarel2cv3.utils.ToastUtils;
import cn.alvarel.alvarel2cv3.wuxi.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 德育活动: the moral activity activity_id of class class_id as moral/activity_detail gives it
 * (title, type, time range, content).
 */
@EActivity(R.layout.activity_active_main)
public class ActiveMainActivity extends BaseToolbarActivity {
    @Extra("activity_id")
    int activityId;
    @Extra("class_id")
    int classId;
    @Extra("type_name")
    String typeName;
    @ViewById(R.id.tvActiveTitle)
    TextView titleText;
    @ViewById(R.id.tvActiveType)
    TextView typeText;
    @ViewById(R.id.tvActiveTime)
    TextView timeText;
    @ViewById(R.id.tvActiveContent)
    TextView contentText;

    @AfterViews
    void initViews() {
        // An absent or empty type_name falls back to the msg_active_title string.
        setTitleText(TextUtils.isEmpty(typeName) ? getString(R.string.msg_active_title) : typeName);
        // Both ids are sent as decimal strings, so an id missing from the intent stays 0 and goes
        // out as "0".
        HttpRequest.newRequest(this, "/mockjsdata/", "moral/activity_detail").with(this)
                .addParams("activity_id", String.valueOf(activityId))
                .addParams("class_id", String.valueOf(classId)).build()
                .execute(new NormalCallBack<BaseModel<MoralActiveModel>>() {
                    @Override
                    public void onSuccess(BaseModel<MoralActiveModel> response) {
                        MoralActiveModel active = response.getData();
                        // Title, subclass name and content pass through HttpUtils.getAllContent,
                        // while the type name and the time range are shown exactly as received.
                        titleText.setText(HttpUtils.getAllContent(active.getTitle()));
                        // The type and subclass names are joined with a middle dot, for example
                        // "Sports · Running".
                        typeText.setText(active.getType_name() + " · " + HttpUtils.getAllContent(active.getSubclass_name()));
                        timeText.setText(active.getStart_end_time());
                        contentText.setText(HttpUtils.getAllContent(active.getContent()));
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        // The toast is anchored on contentText, and the detail views keep whatever
                        // the layout shows.
                        ToastUtils.show(contentText, error.getMsg());
                    }
                });
    }
}
