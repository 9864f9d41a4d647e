/*
 * Lists the teachers the user may send private messages to, parsed from a server reply. Each entry
 * has an id, name, avatar, sex and group names, plus an identity string that the client sets
 * itself.
 */
package cn.alvarel.alvarel2cv3.response;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 功能:可私信的老师列表
 */
public class TeacherModel {

    @Expose
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public static class ListEntity {

        @Expose
        private String user_id;
        @Expose
        private String name;
        @Expose
        private String avatar;
        @Expose
        private String sex;
        /**
         * Group names arrive as plain strings; the field stays null when the reply omits "group".
         */
        @Expose
        private List<String> group;
        private String identity;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public List<String> getGroup() {
            return group;
        }

        public void setGroup(List<String> group) {
            this.group = group;
        }

        public String getIdentity() {
            return identity;
        }

        public void setIdentity(String identity) {
            this.identity = identity;
        }
    }
}
