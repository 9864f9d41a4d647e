/*
 * Wraps one mobile string from the server; keeping it as text preserves formatting and leading
 * zeros.
 */
package cn.alvarel.alvarel2cv3.response;

import com.google.gson.annotations.Expose;

/**
 * 功能:请假联系电话
 */
public class QingjiaMyphoneModel {

    @Expose
    private String mobile;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
