/*
 * Parsed list of guided-study projects, each with an int id, a title, course and teacher names and
 * a creation value. It is a plain data holder with no logic.
 */
package cn.alvarel.alvarel2cv3.response;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 功能:导学项目列表
 */
public class GuideStudyProjectListModel {

    /**
     * Null, not an empty list, when the reply has no list key.
     */
    @Expose
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /**
     * Entries keep the order in which the server sent them; nothing here sorts them.
     */
    public static class ListEntity {

        @Expose
        private int project_id;
        @Expose
        private String title;
        @Expose
        private String course_name;
        @Expose
        private String teacher_name;
        /**
         * Held as a long so large epoch values fit; the code does not fix whether it is seconds or
         * milliseconds, so check before formatting.
         */
        @Expose
        private long create;

        public int getProject_id() {
            return project_id;
        }

        public void setProject_id(int project_id) {
            this.project_id = project_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCourse_name() {
            return course_name;
        }

        public void setCourse_name(String course_name) {
            this.course_name = course_name;
        }

        public String getTeacher_name() {
            return teacher_name;
        }

        public void setTeacher_name(String teacher_name) {
            this.teacher_name = teacher_name;
        }

        public long getCreate() {
            return create;
        }

        public void setCreate(long create) {
            this.create = create;
        }
    }
}
