/*
 * One page of chat history: a list of messages and the offset that goes with the page.
 */
package cn.alvarel.alvarel2cv3.response;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 功能:历史聊天记录
 * offset 为 "-1" 时没有更多记录
 */
public class HistoryModel {

    /**
     * Kept as a string, so only the exact text "-1" marks the end; "-1.0" or " -1" would not.
     */
    @Expose
    private String offset;
    @Expose
    private List<ListEntity> list;

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public static class ListEntity {

        /**
         * type and ptype are raw ints from the server, and interpreting them is left to callers.
         */
        @Expose
        private int type;
        @Expose
        private String msgid;
        @Expose
        private String data;
        /**
         * created is the raw string timestamp; parse it before comparing.
         */
        @Expose
        private String created;
        /**
         * A String here, while OfflineModel's record holds voice_length as an int, so code
         * handling both must convert.
         */
        @Expose
        private String voice_length;
        @Expose
        private int ptype;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getMsgid() {
            return msgid;
        }

        public void setMsgid(String msgid) {
            this.msgid = msgid;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getCreated() {
            return created;
        }

        public void setCreated(String created) {
            this.created = created;
        }

        public String getVoice_length() {
            return voice_length;
        }

        public void setVoice_length(String voice_length) {
            this.voice_length = voice_length;
        }

        public int getPtype() {
            return ptype;
        }

        public void setPtype(int ptype) {
            this.ptype = ptype;
        }
    }
}
