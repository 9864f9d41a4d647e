/*
 * One page of leave requests plus an int last_id. Each entry holds an id, begin and end times, a
 * remark, a mobile number and an int status.
 */
package cn.alvarel.alvarel2cv3.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 功能:请假列表
 */
public class QingjiaListModel {

    @Expose
    private List<ListEntity> list;
    /**
     * 0 when the key is missing, the same value Gson gives any absent int.
     */
    @Expose
    private int last_id;

    public int getLast_id() {
        return last_id;
    }

    public void setLast_id(int last_id) {
        this.last_id = last_id;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /**
     * begin_time 和 end_time 可能是秒或毫秒, 调用方按位数区分
     */
    public static class ListEntity implements Serializable {

        /**
         * Entries are Serializable and can be handed on one at a time, while the outer list model
         * is not Serializable.
         */
        @Expose
        private int student_leave_id;
        /**
         * For example, a 10-digit value reads as seconds and a 13-digit one as milliseconds; the
         * 13-digit form needs a long because it exceeds the int range of about 2.1 billion.
         */
        @Expose
        private long begin_time;
        @Expose
        private long end_time;
        @Expose
        private String remark;
        /**
         * A String, so leading zeros and symbols in the number are kept.
         */
        @Expose
        private String mobile;
        @Expose
        private int status;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getStudent_leave_id() {
            return student_leave_id;
        }

        public void setStudent_leave_id(int student_leave_id) {
            this.student_leave_id = student_leave_id;
        }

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

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }
    }
}
