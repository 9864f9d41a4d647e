/*
 * Holds the title and video address of one micro-lecture. Both stay null when the reply leaves
 * them out.
 */
package cn.alvarel.alvarel2cv3.response;

import com.google.gson.annotations.Expose;

/**
 * 功能:微课(标题与视频地址)
 */
public class WeikeModel {

    @Expose
    private String title;
    @Expose
    private String video;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }
}
