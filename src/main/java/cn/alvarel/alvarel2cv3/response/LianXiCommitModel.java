/*
 * Practice question data around answering: content, a stem, the student's my_answer, and numbered
 * items whose answer and parse fields carry per-item text.
 */
package cn.alvarel.alvarel2cv3.response;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 功能:练习题目与作答(题干、我的答案；提交后含答案与解析)
 */
public class LianXiCommitModel {

    @Expose
    private String content;
    @Expose
    private String stem;
    /**
     * Stays null when the reply omits it, because Gson does not default String fields to empty
     * text.
     */
    @Expose
    private String my_answer;
    @Expose
    private List<ListEntity> list;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getStem() {
        return stem;
    }

    public void setStem(String stem) {
        this.stem = stem;
    }

    public String getMy_answer() {
        return my_answer;
    }

    public void setMy_answer(String my_answer) {
        this.my_answer = my_answer;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /**
     * One numbered item; number is kept as given, so list position and number can differ if the
     * server skips or reorders items.
     */
    public static class ListEntity {

        @Expose
        private int number;
        @Expose
        private String title;
        @Expose
        private String answer;
        /**
         * answer and parse are plain strings, null on any item whose reply leaves them out.
         */
        @Expose
        private String parse;

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public String getParse() {
            return parse;
        }

        public void setParse(String parse) {
            this.parse = parse;
        }
    }
}
