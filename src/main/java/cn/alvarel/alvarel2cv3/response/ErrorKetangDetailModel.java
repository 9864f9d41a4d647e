/*
 * Lists the files the teacher attached to a lesson record, each as a name and url pair.
 */
package cn.alvarel.alvarel2cv3.response;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 功能:错题本课堂记录详情
 */
public class ErrorKetangDetailModel {

    @Expose
    private List<FilesTeacherEntity> files_teacher;

    public List<FilesTeacherEntity> getFiles_teacher() {
        return files_teacher;
    }

    public void setFiles_teacher(List<FilesTeacherEntity> files_teacher) {
        this.files_teacher = files_teacher;
    }

    /**
     * Read-only to callers: with no setters, only Gson reflection fills name and url.
     */
    public static class FilesTeacherEntity {
        @Expose
        private String name;
        @Expose
        private String url;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
