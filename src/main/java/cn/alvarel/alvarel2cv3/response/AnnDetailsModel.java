/*
 * Holds the detail of one announcement as read from JSON: author fields, body text, a set of
 * integer flags and counters, an unread summary broken down by class and by grade, and lists of
 * picture, voice and attachment files. Gson matches fields by their exact names, since none
 * carries @SerializedName. Every nested type is static and Serializable, so the whole object graph
 * can go through Java serialization. Getters hand back the stored objects and lists directly.
 */
package cn.alvarel.alvarel2cv3.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 公告详情数据结构
 */
public class AnnDetailsModel implements Serializable {

    @Expose
    private int noticep_id;
    @Expose
    private String teacher_name;
    @Expose
    private String avatar;
    @Expose
    private int sex;
    @Expose
    private String content;
    /**
     * Null when the JSON lacks the key, so callers must check it before reaching into its class
     * and grade lists.
     */
    @Expose
    private UnreadEntity unread;
    @Expose
    private int set_comment;
    @Expose
    private int is_comment;
    @Expose
    private int dz_num;
    @Expose
    private int pl_num;
    @Expose
    private int dz_permit;
    @Expose
    private int dz_status;
    @Expose
    private int exist_vote;
    @Expose
    private int exist_comment;
    @Expose
    private int is_remind;
    @Expose
    private int is_myself;
    @Expose
    private String resource_hash;
    /**
     * Held as a 32-bit int, so a JSON number above 2147483647 makes Gson fail the whole parse
     * rather than wrap.
     */
    @Expose
    private int create_time;
    /**
     * The three file lists keep the order of the JSON arrays. Their getters return the stored list
     * itself, so changes made through a returned list alter this model.
     */
    @Expose
    private List<PictureEntity> picture;
    @Expose
    private List<VoiceEntity> voice;
    @Expose
    private List<AttachmentEntity> attachment;
    /**
     * Gson expects a JSON array of strings here; an array of objects makes the parse fail.
     */
    @Expose
    private List<String> object;

    /**
     * The accessors below are plain field reads and writes with no copying or validation.
     */
    public int getSet_comment() {
        return set_comment;
    }

    public void setSet_comment(int set_comment) {
        this.set_comment = set_comment;
    }

    public int getIs_comment() {
        return is_comment;
    }

    public void setIs_comment(int is_comment) {
        this.is_comment = is_comment;
    }

    public void setNoticep_id(int noticep_id) {
        this.noticep_id = noticep_id;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUnread(UnreadEntity unread) {
        this.unread = unread;
    }

    public void setDz_num(int dz_num) {
        this.dz_num = dz_num;
    }

    public void setPl_num(int pl_num) {
        this.pl_num = pl_num;
    }

    public void setDz_permit(int dz_permit) {
        this.dz_permit = dz_permit;
    }

    public void setDz_status(int dz_status) {
        this.dz_status = dz_status;
    }

    public void setExist_vote(int exist_vote) {
        this.exist_vote = exist_vote;
    }

    public void setExist_comment(int exist_comment) {
        this.exist_comment = exist_comment;
    }

    public void setIs_remind(int is_remind) {
        this.is_remind = is_remind;
    }

    public void setIs_myself(int is_myself) {
        this.is_myself = is_myself;
    }

    public void setResource_hash(String resource_hash) {
        this.resource_hash = resource_hash;
    }

    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }

    public void setPicture(List<PictureEntity> picture) {
        this.picture = picture;
    }

    public void setVoice(List<VoiceEntity> voice) {
        this.voice = voice;
    }

    public void setAttachment(List<AttachmentEntity> attachment) {
        this.attachment = attachment;
    }

    public void setObject(List<String> object) {
        this.object = object;
    }

    public int getNoticep_id() {
        return noticep_id;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getSex() {
        return sex;
    }

    public String getContent() {
        return content;
    }

    public UnreadEntity getUnread() {
        return unread;
    }

    public int getDz_num() {
        return dz_num;
    }

    public int getPl_num() {
        return pl_num;
    }

    public int getDz_permit() {
        return dz_permit;
    }

    public int getDz_status() {
        return dz_status;
    }

    public int getExist_vote() {
        return exist_vote;
    }

    public int getExist_comment() {
        return exist_comment;
    }

    public int getIs_remind() {
        return is_remind;
    }

    public int getIs_myself() {
        return is_myself;
    }

    public String getResource_hash() {
        return resource_hash;
    }

    public int getCreate_time() {
        return create_time;
    }

    public List<PictureEntity> getPicture() {
        return picture;
    }

    public List<VoiceEntity> getVoice() {
        return voice;
    }

    public List<AttachmentEntity> getAttachment() {
        return attachment;
    }

    public List<String> getObject() {
        return object;
    }

    /**
     * Static, so no hidden reference to an enclosing AnnDetailsModel is kept or serialized with
     * it.
     */
    public static class UnreadEntity  implements Serializable{
        @Expose
        private int all_num;
        @Expose
        private int unread_num;
        /**
         * The two lists use different element types that share the simple name ListEntity; each
         * name resolves to the class nested inside its own parent.
         */
        @Expose
        private List<ClassListEntity> class_list;
        @Expose
        private List<GradeListEntity> grade_list;

        public void setAll_num(int all_num) {
            this.all_num = all_num;
        }

        public void setUnread_num(int unread_num) {
            this.unread_num = unread_num;
        }

        public void setClass_list(List<ClassListEntity> class_list) {
            this.class_list = class_list;
        }

        public void setGrade_list(List<GradeListEntity> grade_list) {
            this.grade_list = grade_list;
        }

        public int getAll_num() {
            return all_num;
        }

        public int getUnread_num() {
            return unread_num;
        }

        public List<ClassListEntity> getClass_list() {
            return class_list;
        }

        public List<GradeListEntity> getGrade_list() {
            return grade_list;
        }

        /**
         * Pairs a class_name with entries holding student_name, avatar and sex.
         */
        public static class ClassListEntity implements Serializable{
            @Expose
            private String class_name;
            /**
             * Resolves to ClassListEntity.ListEntity, not GradeListEntity.ListEntity, so code
             * moved between the two parents changes meaning.
             */
            @Expose
            private List<ListEntity> list;

            public void setClass_name(String class_name) {
                this.class_name = class_name;
            }

            public void setList(List<ListEntity> list) {
                this.list = list;
            }

            public String getClass_name() {
                return class_name;
            }

            public List<ListEntity> getList() {
                return list;
            }

            /**
             * Each element type must be Serializable, because a List field serializes only if its
             * contents do.
             */
            public static class ListEntity implements Serializable{
                @Expose
                private String student_name;
                @Expose
                private String avatar;
                @Expose
                private int sex;

                public void setStudent_name(String student_name) {
                    this.student_name = student_name;
                }

                public void setAvatar(String avatar) {
                    this.avatar = avatar;
                }

                public void setSex(int sex) {
                    this.sex = sex;
                }

                public String getStudent_name() {
                    return student_name;
                }

                public String getAvatar() {
                    return avatar;
                }

                public int getSex() {
                    return sex;
                }
            }
        }

        /**
         * Pairs a grade_name with per-class entries of all_num, ck_num and class_name.
         */
        public static class GradeListEntity implements Serializable{
            @Expose
            private String grade_name;
            /**
             * Resolves to GradeListEntity.ListEntity, whose fields differ from the class-list
             * entry of the same simple name.
             */
            @Expose
            private List<ListEntity> list;

            public void setGrade_name(String grade_name) {
                this.grade_name = grade_name;
            }

            public void setList(List<ListEntity> list) {
                this.list = list;
            }

            public String getGrade_name() {
                return grade_name;
            }

            public List<ListEntity> getList() {
                return list;
            }

            /**
             * Counts are plain ints; a missing key leaves 0.
             */
            public static class ListEntity implements Serializable{
                @Expose
                private int all_num;
                @Expose
                private int ck_num;
                @Expose
                private String class_name;

                public void setAll_num(int all_num) {
                    this.all_num = all_num;
                }

                public void setCk_num(int ck_num) {
                    this.ck_num = ck_num;
                }

                public void setClass_name(String class_name) {
                    this.class_name = class_name;
                }

                public int getAll_num() {
                    return all_num;
                }

                public int getCk_num() {
                    return ck_num;
                }

                public String getClass_name() {
                    return class_name;
                }
            }
        }
    }

    /**
     * PictureEntity, VoiceEntity and AttachmentEntity share the address, fname, ftype and fsize
     * fields but have no common supertype, so code that handles all three must treat each type
     * separately.
     */
    public static class PictureEntity implements Serializable{
        @Expose
        private String address;
        @Expose
        private String fname;
        @Expose
        private String ftype;
        /**
         * fsize is a String. Gson also accepts a bare JSON number here, because its String adapter
         * turns numbers into text.
         */
        @Expose
        private String fsize;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setFname(String fname) {
            this.fname = fname;
        }

        public void setFtype(String ftype) {
            this.ftype = ftype;
        }

        public void setFsize(String fsize) {
            this.fsize = fsize;
        }

        public String getAddress() {
            return address;
        }

        public String getFname() {
            return fname;
        }

        public String getFtype() {
            return ftype;
        }

        public String getFsize() {
            return fsize;
        }
    }

    public static class VoiceEntity implements Serializable{
        @Expose
        private String address;
        @Expose
        private String fname;
        @Expose
        private String ftype;
        @Expose
        private String fsize;
        /**
         * Among the file entry types, only voice entries carry an int time.
         */
        @Expose
        private int time;

        private boolean playing;

        public boolean getPlaying() {
            return playing;
        }

        public void setPlaying(boolean playing) {
            this.playing = playing;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setFname(String fname) {
            this.fname = fname;
        }

        public void setFtype(String ftype) {
            this.ftype = ftype;
        }

        public void setFsize(String fsize) {
            this.fsize = fsize;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public String getAddress() {
            return address;
        }

        public String getFname() {
            return fname;
        }

        public String getFtype() {
            return ftype;
        }

        public String getFsize() {
            return fsize;
        }

        public int getTime() {
            return time;
        }
    }

    /**
     * Has the same four fields as PictureEntity but is a separate type, so the attachment array
     * maps onto its own class.
     */
    public static class AttachmentEntity implements Serializable{
        @Expose
        private String address;
        @Expose
        private String fname;
        @Expose
        private String ftype;
        @Expose
        private String fsize;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setFname(String fname) {
            this.fname = fname;
        }

        public void setFtype(String ftype) {
            this.ftype = ftype;
        }

        public void setFsize(String fsize) {
            this.fsize = fsize;
        }

        public String getAddress() {
            return address;
        }

        public String getFname() {
            return fname;
        }

        public String getFtype() {
            return ftype;
        }

        public String getFsize() {
            return fsize;
        }
    }
}
