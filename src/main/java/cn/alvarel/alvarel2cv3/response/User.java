/*
 * Holds the logged-in account as sent by the server: token, kid, mobile number and the two server
 * addresses. It implements Serializable so the whole object can be stored or passed in an Intent
 * extra.
 */
package cn.alvarel.alvarel2cv3.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 功能:登录用户(云端账号)
 * file 是文件服务器地址, file_up 是上传服务器地址
 */
public class User implements Serializable {

    @Expose
    private String token;
    @Expose
    private int kid;
    @Expose
    private String mobile;
    @Expose
    private String file;
    @Expose
    private String file_up;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getKid() {
        return kid;
    }

    public void setKid(int kid) {
        this.kid = kid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getFile_up() {
        return file_up;
    }

    public void setFile_up(String file_up) {
        this.file_up = file_up;
    }
}
