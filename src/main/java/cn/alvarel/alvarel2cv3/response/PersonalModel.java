/*
 * Holds a student's profile as read from JSON: user and school identifiers, service address
 * fields, and a nested details record with class, grade and contact data. PushInterfaceImpl reads
 * getDetails().getClass_id() from the record returned by Utils.getPersonal when it opens the
 * activity screen, so details must be present then. All fields are plain values set by Gson or by
 * the setters, with no validation.
 */
package cn.alvarel.alvarel2cv3.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 功能:学生信息
 */
public class PersonalModel implements Serializable {

    @Expose
    private int user_id;
    /**
     * Null when the JSON has no details key, so a chain through getDetails() needs a null check.
     */
    @Expose
    private DetailsEntity details;
    @Expose
    private String school_name;
    @Expose
    private String school_code;
    @Expose
    private int user_type;
    /**
     * kid is an int here while DetailsEntity keeps student_kid as a String, so the two cannot be
     * compared without conversion.
     */
    @Expose
    private int kid;
    @Expose
    private String preview_url;//预习视频地址
    @Expose
    private String pdf_url;//下载链接的地址前缀
    /**
     * im_url and im_server are stored as received; nothing here joins or checks them.
     */
    @Expose
    private String im_url;
    @Expose
    private String im_server;

    public String getPreview_url() {
        return preview_url;
    }

    public void setPreview_url(String preview_url) {
        this.preview_url = preview_url;
    }

    public String getPdf_url() {
        return pdf_url;
    }

    public void setPdf_url(String pdf_url) {
        this.pdf_url = pdf_url;
    }

    public String getIm_url() {
        return im_url;
    }

    public void setIm_url(String im_url) {
        this.im_url = im_url;
    }

    public String getIm_server() {
        return im_server;
    }

    public void setIm_server(String im_server) {
        this.im_server = im_server;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setDetails(DetailsEntity details) {
        this.details = details;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public void setSchool_code(String school_code) {
        this.school_code = school_code;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public void setKid(int kid) {
        this.kid = kid;
    }

    public int getUser_id() {
        return user_id;
    }

    public DetailsEntity getDetails() {
        return details;
    }

    public String getSchool_name() {
        return school_name;
    }

    public String getSchool_code() {
        return school_code;
    }

    public int getUser_type() {
        return user_type;
    }

    public int getKid() {
        return kid;
    }

    /**
     * Static nested, so it carries no reference to PersonalModel and serializes on its own.
     */
    public static class DetailsEntity implements Serializable{
        @Expose
        private int identity;
        /**
         * Defaults to 0 when absent, and PushInterfaceImpl passes it on unchecked as the class_id
         * extra.
         */
        @Expose
        private int class_id;
        @Expose
        private int sex;
        @Expose
        private String grade_name;
        @Expose
        private String name;
        /**
         * student_id and student_uid are separate ints filled from separate keys; neither is
         * derived from the other.
         */
        @Expose
        private int student_id;
        @Expose
        private int grade_id;
        @Expose
        private String class_name;
        @Expose
        private String avatar;
        @Expose
        private int student_uid;
        /**
         * Kept as a String, so leading zeros or a plus sign in the JSON value are preserved.
         */
        @Expose
        private String mobile;
        /**
         * Its accessors sit at the end of the class, but it is exposed and parsed like the other
         * fields.
         */
        @Expose
        private String student_kid;

        public void setIdentity(int identity) {
            this.identity = identity;
        }

        public void setClass_id(int class_id) {
            this.class_id = class_id;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public void setGrade_name(String grade_name) {
            this.grade_name = grade_name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setStudent_id(int student_id) {
            this.student_id = student_id;
        }

        public void setGrade_id(int grade_id) {
            this.grade_id = grade_id;
        }

        public void setClass_name(String class_name) {
            this.class_name = class_name;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setStudent_uid(int student_uid) {
            this.student_uid = student_uid;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public int getIdentity() {
            return identity;
        }

        public int getClass_id() {
            return class_id;
        }

        public int getSex() {
            return sex;
        }

        public String getGrade_name() {
            return grade_name;
        }

        public String getName() {
            return name;
        }

        public int getStudent_id() {
            return student_id;
        }

        public int getGrade_id() {
            return grade_id;
        }

        public String getClass_name() {
            return class_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getStudent_uid() {
            return student_uid;
        }

        public String getMobile() {
            return mobile;
        }

        public String getStudent_kid() {
            return student_kid;
        }

        public void setStudent_kid(String student_kid) {
            this.student_kid = student_kid;
        }
    }
}
