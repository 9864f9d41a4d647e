/*
 * Detail of one leave-request message: begin and end times as longs, an int status and a remark.
 * It is Serializable so it can be passed as a whole.
 */
package cn.alvarel.alvarel2cv3.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 功能:请假消息详情(function_id 19)
 * status 0 待确认, 1 已确认
 */
public class QingjiaModel implements Serializable {

    /**
     * A long, so millisecond values fit; the class itself does not say which unit the server uses.
     */
    @Expose
    private long begin_time;
    @Expose
    private long end_time;
    @Expose
    private int status;
    @Expose
    private String remark;

    public long getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(long begin_time) {
        this.begin_time = begin_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
