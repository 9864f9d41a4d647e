/*
 * Detail of a home-school notice message: a thumbnail reference, text content, two int flags
 * exist_voice and exist_vote, and the comment_num and zan_num counts.
 */
package cn.alvarel.alvarel2cv3.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 功能:家校公告消息详情(function_id 1)
 */
public class JiaXIaoModel implements Serializable {

    @Expose
    private String thum;
    @Expose
    private String content;
    /**
     * The flags are ints rather than booleans, and a missing key parses as 0.
     */
    @Expose
    private int exist_voice;
    @Expose
    private int exist_vote;
    /**
     * The counts are plain ints set from the reply; nothing here updates them, so a local change
     * must go through the setters.
     */
    @Expose
    private int comment_num;
    @Expose
    private int zan_num;

    public String getThum() {
        return thum;
    }

    public void setThum(String thum) {
        this.thum = thum;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getExist_voice() {
        return exist_voice;
    }

    public void setExist_voice(int exist_voice) {
        this.exist_voice = exist_voice;
    }

    public int getExist_vote() {
        return exist_vote;
    }

    public void setExist_vote(int exist_vote) {
        this.exist_vote = exist_vote;
    }

    public int getComment_num() {
        return comment_num;
    }

    public void setComment_num(int comment_num) {
        this.comment_num = comment_num;
    }

    public int getZan_num() {
        return zan_num;
    }

    public void setZan_num(int zan_num) {
        this.zan_num = zan_num;
    }
}
