/*
 * Holds one page of classroom lessons from the wrong-question book, with paging data in
 * pagenation. Each entry gives the lesson title, date and weekday strings, total and right counts,
 * lesson_id, source and uuid. The types only hold parsed values.
 */
package cn.alvarel.alvarel2cv3.response;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 功能:错题本课堂列表
 */
public class WrongListModel {

    @Expose
    private List<ListEntity> list;
    @Expose
    private PagenationEntity pagenation;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public PagenationEntity getPagenation() {
        return pagenation;
    }

    public void setPagenation(PagenationEntity pagenation) {
        this.pagenation = pagenation;
    }

    /**
     * source 为 1 时有课堂记录 uuid
     */
    public static class ListEntity {

        @Expose
        private String lesson_title;
        /**
         * date and weekday arrive as preformatted strings and are never parsed here.
         */
        @Expose
        private String date;
        @Expose
        private String weekday;
        /**
         * total and right are plain ints; nothing here checks that right stays at or below total.
         */
        @Expose
        private int total;
        @Expose
        private int right;
        @Expose
        private int lesson_id;
        @Expose
        private int source;
        /**
         * uuid stays null when the reply omits it.
         */
        @Expose
        private String uuid;

        public String getLesson_title() {
            return lesson_title;
        }

        public void setLesson_title(String lesson_title) {
            this.lesson_title = lesson_title;
        }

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

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getRight() {
            return right;
        }

        public void setRight(int right) {
            this.right = right;
        }

        public int getLesson_id() {
            return lesson_id;
        }

        public void setLesson_id(int lesson_id) {
            this.lesson_id = lesson_id;
        }

        public int getSource() {
            return source;
        }

        public void setSource(int source) {
            this.source = source;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }

    /**
     * Same fields as WrongLianXiModel.PagenationEntity but a distinct class, so a value of one
     * cannot be assigned to the other.
     */
    public static class PagenationEntity {

        @Expose
        private int page;
        @Expose
        private int total;

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }
}
