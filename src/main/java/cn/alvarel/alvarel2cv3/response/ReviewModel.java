/*
 * Holds one course's review questions as parsed from a server reply. Each entry carries the
 * question body, answer, analysis, source and right/wrong flag, plus three fields the client fills
 * in itself: option choices, the user's answers and a selected flag. changeNotClickState resets
 * the selected flag on every entry so that no question stays highlighted.
 */
package cn.alvarel.alvarel2cv3.response;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 功能:复习题目
 */
public class ReviewModel {

    @Expose
    private List<ListEntity> list;
    @Expose
    private String course;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    /**
     * 清除所有题目的选中状态
     */
    public void changeNotClickState() {
        // list must already be set: if the reply lacked "list", the for-each throws
        // NullPointerException. An empty list simply does nothing.
        for (ListEntity item : list) {
            item.setSelected(false);
        }
    }

    /**
     * option 为选项个数; is_right 为空表示未作答, "1" 正确, "0" 错误
     */
    public static class ListEntity {

        @Expose
        private int option;
        @Expose
        private String body;
        @Expose
        private String is_right;
        @Expose
        private String answer;
        @Expose
        private String analyze;
        @Expose
        private String source;
        private List<OptionEntity> optionLists;
        private List<MyAnswerEntity> myAnswerLists;
        private boolean selected;

        public int getOption() {
            return option;
        }

        public void setOption(int option) {
            this.option = option;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public String getIs_right() {
            return is_right;
        }

        public void setIs_right(String is_right) {
            this.is_right = is_right;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public String getAnalyze() {
            return analyze;
        }

        public void setAnalyze(String analyze) {
            this.analyze = analyze;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public List<OptionEntity> getOptionLists() {
            return optionLists;
        }

        public void setOptionLists(List<OptionEntity> optionLists) {
            this.optionLists = optionLists;
        }

        public List<MyAnswerEntity> getMyAnswerLists() {
            return myAnswerLists;
        }

        public void setMyAnswerLists(List<MyAnswerEntity> myAnswerLists) {
            this.myAnswerLists = myAnswerLists;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        /**
         * OptionEntity pairs an option label with a check flag. The no-arg constructor leaves the
         * label null and check false. The two-argument one sets both at once.
         */
        public static class OptionEntity {

            private String option;
            private boolean check;

            public OptionEntity() {
            }

            public OptionEntity(String option, boolean check) {
                this.option = option;
                this.check = check;
            }

            public String getOption() {
                return option;
            }

            public void setOption(String option) {
                this.option = option;
            }

            public boolean isCheck() {
                return check;
            }

            public void setCheck(boolean check) {
                this.check = check;
            }
        }

        /**
         * MyAnswerEntity holds one answer with isRight stored as an int, while ListEntity keeps
         * is_right as a String. Moving a value between the two takes an explicit conversion by the
         * caller, since these setters convert nothing.
         */
        public static class MyAnswerEntity {

            private String answer;
            private int isRight;

            public String getAnswer() {
                return answer;
            }

            public void setAnswer(String answer) {
                this.answer = answer;
            }

            public int getIsRight() {
                return isRight;
            }

            public void setIsRight(int isRight) {
                this.isRight = isRight;
            }
        }
    }
}
