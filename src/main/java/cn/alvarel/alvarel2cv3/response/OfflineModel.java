/*
 * Offline messages in two levels. Each list entry carries sendid, sendtype, sid, tid and ptype as
 * raw ints and holds a record list of individual messages. Callers walk list and then each entry's
 * record. Every level is filled by Gson, and either list stays null when its key is missing.
 */
package cn.alvarel.alvarel2cv3.response;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 功能:离线消息
 */
public class OfflineModel {

    @Expose
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public static class ListEntity {

        /**
         * All five ids are ints; an absent key parses as 0, which then looks the same as a real 0.
         */
        @Expose
        private int sendid;
        @Expose
        private int sendtype;
        @Expose
        private int sid;
        @Expose
        private int tid;
        @Expose
        private int ptype;
        /**
         * The messages for this entry; null-check before iterating, since an entry may arrive
         * without the key.
         */
        @Expose
        private List<RecordEntity> record;

        public int getSendid() {
            return sendid;
        }

        public void setSendid(int sendid) {
            this.sendid = sendid;
        }

        public int getSendtype() {
            return sendtype;
        }

        public void setSendtype(int sendtype) {
            this.sendtype = sendtype;
        }

        public int getSid() {
            return sid;
        }

        public void setSid(int sid) {
            this.sid = sid;
        }

        public int getTid() {
            return tid;
        }

        public void setTid(int tid) {
            this.tid = tid;
        }

        public int getPtype() {
            return ptype;
        }

        public void setPtype(int ptype) {
            this.ptype = ptype;
        }

        public List<RecordEntity> getRecord() {
            return record;
        }

        public void setRecord(List<RecordEntity> record) {
            this.record = record;
        }

        /**
         * Same fields as HistoryModel.ListEntity, except that voice_length is an int here and
         * ptype sits on the enclosing entry instead.
         */
        public static class RecordEntity {

            @Expose
            private int type;
            @Expose
            private String msgid;
            @Expose
            private String data;
            @Expose
            private String created;
            /**
             * An int here, so a non-numeric value in the JSON makes Gson fail the whole parse
             * instead of keeping the text.
             */
            @Expose
            private int voice_length;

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

            public int getVoice_length() {
                return voice_length;
            }

            public void setVoice_length(int voice_length) {
                this.voice_length = voice_length;
            }
        }
    }
}
