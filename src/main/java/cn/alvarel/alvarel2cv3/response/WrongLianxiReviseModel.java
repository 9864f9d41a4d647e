/*
 * Holds correction data for the wrong questions of a practice. Each entry has a question number,
 * title, answer and parse text, a weike reference, and weike_child entries. Each weike_child entry
 * pairs a number with a uuid. The types only hold parsed values.
 */
package cn.alvarel.alvarel2cv3.response;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 功能:练习错题订正
 */
public class WrongLianxiReviseModel {

    @Expose
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public static class ListEntity {

        /**
         * number is the question's int number; a missing field leaves it 0.
         */
        @Expose
        private int number;
        @Expose
        private String title;
        @Expose
        private String answer;
        @Expose
        private String parse;
        @Expose
        private String weike;
        /**
         * weike_child stays null, not empty, when the reply omits it, so callers must check before
         * iterating.
         */
        @Expose
        private List<WeikeChildEntity> weike_child;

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

        public String getWeike() {
            return weike;
        }

        public void setWeike(String weike) {
            this.weike = weike;
        }

        public List<WeikeChildEntity> getWeike_child() {
            return weike_child;
        }

        public void setWeike_child(List<WeikeChildEntity> weike_child) {
            this.weike_child = weike_child;
        }

        /**
         * Each child pairs a number with a uuid string exactly as received.
         */
        public static class WeikeChildEntity {

            @Expose
            private int number;
            @Expose
            private String uuid;

            public int getNumber() {
                return number;
            }

            public void setNumber(int number) {
                this.number = number;
            }

            public String getUuid() {
                return uuid;
            }

            public void setUuid(String uuid) {
                this.uuid = uuid;
            }
        }
    }
}
