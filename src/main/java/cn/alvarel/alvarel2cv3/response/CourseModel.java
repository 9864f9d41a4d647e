/*
 * Holds a class's course list from the server; each entry pairs a course id and name with a
 * selected flag kept only on the client.
 */
package cn.alvarel.alvarel2cv3.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 功能:班级课程
 */
public class CourseModel implements Serializable {

    @Expose
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public static class ListEntity implements Serializable {

        @Expose
        private int course_id;
        @Expose
        private String course_name;
        private boolean selected;

        public ListEntity() {
        }

        /**
         * Lets client code build entries directly, for example one already selected, without going
         * through JSON.
         */
        public ListEntity(int course_id, String course_name, boolean selected) {
            this.course_id = course_id;
            this.course_name = course_name;
            this.selected = selected;
        }

        public int getCourse_id() {
            return course_id;
        }

        public void setCourse_id(int course_id) {
            this.course_id = course_id;
        }

        public String getCourse_name() {
            return course_name;
        }

        public void setCourse_name(String course_name) {
            this.course_name = course_name;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
