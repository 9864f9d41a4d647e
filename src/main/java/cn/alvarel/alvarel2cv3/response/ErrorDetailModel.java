/*
 * Carries one mistake-book lesson record: date, weekday and course labels plus its questions. Each
 * question holds the student's answer, the correct answer, body, analysis and a judge code. Each
 * question also has two client-only fields, answerLists and selected, which JSON parsing leaves
 * empty. Client code fills them, and changeNotClickState resets the selection across the whole
 * list.
 */
package cn.alvarel.alvarel2cv3.response;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 功能:错题本课堂题目详情
 */
public class ErrorDetailModel {

    @Expose
    private String date;
    @Expose
    private String weekday;
    @Expose
    private String course;
    @Expose
    private List<QuestionsEntity> questions;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getWeekday() {
        return weekday;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public List<QuestionsEntity> getQuestions() {
        return questions;
    }

    public void setQuestions(List<QuestionsEntity> questions) {
        this.questions = questions;
    }

    /**
     * 清除所有题目的选中状态
     */
    public void changeNotClickState() {
        // Requires questions to be set, because iterating a null list throws NullPointerException;
        // an empty list does nothing.
        for (QuestionsEntity question : questions) {
            // Only the flag changes and answerLists and the server fields stay as they were, so
            // three selected questions all end unselected.
            question.setSelected(false);
        }
    }

    public static class QuestionsEntity {

        @Expose
        private String answer_student;
        @Expose
        private String answer;
        @Expose
        private String body;
        @Expose
        private String analyze;
        @Expose
        private int judge;
        /**
         * Not exposed: stays null after parsing until client code sets it, and it is not written
         * back to JSON.
         */
        private List<AnswerEntity> answerLists;
        /**
         * Client-side selection flag, false after parsing; it is set per question and cleared in
         * bulk by the outer class.
         */
        private boolean selected;

        public String getAnswer_student() {
            return answer_student;
        }

        public void setAnswer_student(String answer_student) {
            this.answer_student = answer_student;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public String getAnalyze() {
            return analyze;
        }

        public void setAnalyze(String analyze) {
            this.analyze = analyze;
        }

        public int getJudge() {
            return judge;
        }

        public void setJudge(int judge) {
            this.judge = judge;
        }

        public List<AnswerEntity> getAnswerLists() {
            return answerLists;
        }

        public void setAnswerLists(List<AnswerEntity> answerLists) {
            this.answerLists = answerLists;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public static class AnswerEntity {

            @Expose
            private String answer;
            /**
             * Correctness of this option arrives as an int, exactly as the server sends it, not as
             * a boolean.
             */
            @Expose
            private int is_right;

            public String getAnswer() {
                return answer;
            }

            public void setAnswer(String answer) {
                this.answer = answer;
            }

            public int getIs_right() {
                return is_right;
            }

            public void setIs_right(int is_right) {
                this.is_right = is_right;
            }
        }
    }
}
