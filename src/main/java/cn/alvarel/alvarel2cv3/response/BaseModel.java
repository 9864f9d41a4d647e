/*
 * Generic envelope for every server reply: status and msg describe the outcome, and data carries
 * the typed payload, whose type T the caller supplies when parsing.
 */
package cn.alvarel.alvarel2cv3.response;

import com.google.gson.annotations.Expose;

/**
 * 接口返回的统一外层: status, msg 和 data
 */
public class BaseModel<T> {

    @Expose
    private int status;
    @Expose
    private String msg;
    @Expose
    private T data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Calls data's own toString, so the output is only as readable as the payload class makes
        // it.
        return "BaseModel{status=" + status + ", msg='" + msg + "', data=" + data + "}";
    }
}
