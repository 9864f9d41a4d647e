/*
 * Parsed detail of a guided-study item: a title, a video reference string and its numbered
 * questions, all filled from JSON by Gson.
 */
package cn.alvarel.alvarel2cv3.response;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 功能:导学详情(视频与题目)
 */
public class DaoXueDetailModel {

    @Expose
    private String title;
    @Expose
    private String video;
    /**
     * Stays null if the reply omits the key, so check it before iterating.
     */
    @Expose
    private List<QuestionsEntity> questions;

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

    public List<QuestionsEntity> getQuestions() {
        return questions;
    }

    public void setQuestions(List<QuestionsEntity> questions) {
        this.questions = questions;
    }

    /**
     * One question: number is whatever value the server sends and body is its text; neither is
     * validated here.
     */
    public static class QuestionsEntity {

        @Expose
        private int number;
        @Expose
        private String body;

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }
    }
}
