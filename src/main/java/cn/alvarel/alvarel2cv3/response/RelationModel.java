/*
 * Lists a parent's links to children. Each entry pairs one child with a school code, a user id and
 * a school token, and the child holds its own user id and name.
 */
package cn.alvarel.alvarel2cv3.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 功能:家长与孩子的关系列表
 */
public class RelationModel {

    @Expose
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public static class ListEntity implements Serializable {

        /**
         * This is a single object, not a list, so JSON that sends an array here makes Gson fail.
         */
        @Expose
        private ChildListEntity child_list;
        @Expose
        private String school_code;
        /**
         * The entry's user_id is separate from child_list's user_id; the two can differ, so pick
         * the level explicitly.
         */
        @Expose
        private int user_id;
        @Expose
        private String school_token;

        public ChildListEntity getChild_list() {
            return child_list;
        }

        public void setChild_list(ChildListEntity child_list) {
            this.child_list = child_list;
        }

        public String getSchool_code() {
            return school_code;
        }

        public void setSchool_code(String school_code) {
            this.school_code = school_code;
        }

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public String getSchool_token() {
            return school_token;
        }

        public void setSchool_token(String school_token) {
            this.school_token = school_token;
        }

        /**
         * name has no setter, so only Gson reflection sets it; otherwise it stays null.
         */
        public static class ChildListEntity implements Serializable {

            @Expose
            private int user_id;
            @Expose
            private String name;

            public String getName() {
                return name;
            }

            public int getUser_id() {
                return user_id;
            }

            public void setUser_id(int user_id) {
                this.user_id = user_id;
            }
        }
    }
}
