/*
 * Holds the url returned for an uploaded file, and stays null if the reply has no "url".
 */
package cn.alvarel.alvarel2cv3.response;

import com.google.gson.annotations.Expose;

/**
 * 功能:文件上传结果
 */
public class UploadFileModel {

    @Expose
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
