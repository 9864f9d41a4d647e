/*
 * Shows a lecture video chosen by the weike_key extra. initViews sets a fixed title and asks the
 * server for the lecture under that key. On success it replaces the title with the returned one
 * and hands the video's full URL to the player; a failure shows the server's message as a toast.
 */
package cn.alvarel.alvarel2cv3.activity;

import android.jiang.com.library.ws_ret;

import cn.alvarel.alvarel2cv3.BaseToolbarActivity;
import cn.alvarel.alvarel2cv3.response.BaseModel;
import cn.alvarel.alvarel2cv3.response.NormalCallBack;
import cn.alvarel.alvarel2cv3.response.WeikeModel;
import cn.alvarel.alvarel2cv3.utils.HttpRequest;
import cn.alvarel.alvarel2cv3.utils.ToastUtils;
import cn.alvarel.alvarel2cv3.utils.Utils;
import cn.alvarel.alvarel2cv3.wuxi.R;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 微课: plays the micro-lecture weike_key names.
 */
@EActivity(R.layout.activity_weike)
public class WeikeAcitivity extends BaseToolbarActivity {

    @Extra("weike_key")
    String weikeKey;
    @ViewById(R.id.weikeVideo)
    JCVideoPlayerStandard videoView;

    @AfterViews
    void initViews() {
        setTitleText(getString(R.string.exercise_weike_title));
        // Runs every time initViews does; the resource title stays until the response replaces it.
        HttpRequest.newRequest(this, "6/", "exercise/weike")
                .with(this)
                .addParams("weike_key", weikeKey)
                .build()
                .execute(new NormalCallBack<BaseModel<WeikeModel>>() {
                    @Override
                    public void onSuccess(BaseModel<WeikeModel> model) {
                        setTitleText(model.getData().getTitle());
                        // The video path goes through Utils.getFullUrl before reaching the player,
                        // which displays the same title in the normal screen layout.
                        videoView.setUp(Utils.getFullUrl(WeikeAcitivity.this, model.getData().getVideo()),
                                JCVideoPlayer.SCREEN_LAYOUT_NORMAL, model.getData().getTitle());
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        ToastUtils.show(videoView, ret.getMsg());
                    }
                });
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
        // Releasing after the parent's onPause stops every JCVideoPlayer, so playback does not
        // continue once the screen leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }
}
