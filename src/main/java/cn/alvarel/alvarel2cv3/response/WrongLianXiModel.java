/*
 * Holds one page of practice exercises from the wrong-question book, with paging data in
 * pagenation. Each entry carries the teacher's name, sex and avatar, the exercise id and content,
 * timing values, an is_errbook flag, and err_numbers. err_numbers lists question numbers, each
 * tagged with a colour code. The nested types only hold parsed values and have no logic of their
 * own.
 */
package cn.alvarel.alvarel2cv3.response;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 功能:错题本练习列表
 */
public class WrongLianXiModel {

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

    public static class ListEntity {

        @Expose
        private String teacher_name;
        /**
         * sex is an int here, while TeacherModel stores sex as a String, so values from the two
         * models are not compared directly.
         */
        @Expose
        private int sex;
        @Expose
        private String avatar;
        @Expose
        private List<ErrNumbersEntity> err_numbers;
        /**
         * created, start_time and end_time are longs, so large numeric values parse without int
         * overflow.
         */
        @Expose
        private long created;
        /**
         * is_errbook is an int flag as sent by the server; a missing field leaves it 0.
         */
        @Expose
        private int is_errbook;
        @Expose
        private String content;
        @Expose
        private long start_time;
        @Expose
        private long end_time;
        /**
         * exercise_id is the int key of the exercise this entry describes.
         */
        @Expose
        private int exercise_id;

        public String getTeacher_name() {
            return teacher_name;
        }

        public void setTeacher_name(String teacher_name) {
            this.teacher_name = teacher_name;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public List<ErrNumbersEntity> getErr_numbers() {
            return err_numbers;
        }

        public void setErr_numbers(List<ErrNumbersEntity> err_numbers) {
            this.err_numbers = err_numbers;
        }

        public long getCreated() {
            return created;
        }

        public void setCreated(long created) {
            this.created = created;
        }

        public int getIs_errbook() {
            return is_errbook;
        }

        public void setIs_errbook(int is_errbook) {
            this.is_errbook = is_errbook;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getStart_time() {
            return start_time;
        }

        public void setStart_time(long start_time) {
            this.start_time = start_time;
        }

        public long getEnd_time() {
            return end_time;
        }

        public void setEnd_time(long end_time) {
            this.end_time = end_time;
        }

        public int getExercise_id() {
            return exercise_id;
        }

        public void setExercise_id(int exercise_id) {
            this.exercise_id = exercise_id;
        }

        /**
         * color 1 为红色
         */
        public static class ErrNumbersEntity {

            /**
             * number is kept as the String the server sends, not parsed to an int; color is an int
             * code.
             */
            @Expose
            private String number;
            @Expose
            private int color;

            public String getNumber() {
                return number;
            }

            public void setNumber(String number) {
                this.number = number;
            }

            public int getColor() {
                return color;
            }

            public void setColor(int color) {
                this.color = color;
            }
        }
    }

    /**
     * Same shape as WrongListModel.PagenationEntity but a separate type, so the two are not
     * interchangeable.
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
