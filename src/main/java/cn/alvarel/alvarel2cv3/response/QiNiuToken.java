/*
 * Wraps the one uptoken string from the server; it is null if the reply lacks it.
 */
package cn.alvarel.alvarel2cv3.response;

import com.google.gson.annotations.Expose;

/**
 * 功能:七牛上传凭证
 */
public class QiNiuToken {

    @Expose
    private String uptoken;

    public String getUptoken() {
        return uptoken;
    }

    public void setUptoken(String uptoken) {
        this.uptoken = uptoken;
    }
}
