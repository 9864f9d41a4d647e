/*
 * Models one page of the message centre: an int last_id and a list of entries. Each entry carries
 * sender fields, a module name, a function_id, and parameter and detail strings taken from JSON.
 * Each entry also has slots for several typed models that are not marked @Expose. A Gson that
 * excludes unexposed fields leaves those slots null, so they must be filled through the setters.
 */
package cn.alvarel.alvarel2cv3.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 功能:消息中心
 */
public class MsgCenterModel implements Serializable {

    @Expose
    private int last_id;
    /**
     * Null when the key is absent. The elements are MsgCenterModel.ListEntity, the class nested
     * below.
     */
    @Expose
    private List<ListEntity> list;

    public void setLast_id(int last_id) {
        this.last_id = last_id;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public int getLast_id() {
        return last_id;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity implements Serializable{

        @Expose
        private int id;
        private int noticep;
        @Expose
        private String teacher_name;
        @Expose
        private String avatar;
        @Expose
        private int sex;
        @Expose
        private String module_name;
        /**
         * Stored as an int, so Gson rejects a JSON number outside the int range.
         */
        @Expose
        private int create;
        @Expose
        private int function_id;
        /**
         * parameter and detail are kept as raw strings; any structure inside them must be parsed
         * by the caller.
         */
        @Expose
        private String parameter;
        @Expose
        private String detail;
        @Expose
        private String url;
        /**
         * These typed models are plain Java fields. Whether an entry can be serialized depends on
         * their classes also being Serializable.
         */
        private JiaXIaoModel jiaXIaoModel;

        //道德圈活动信息
        public MoralActiveModel moralActiveModel;

        private LianXiModel mLianXiModel;
        private ExamModel mExamModel;
        private QingjiaModel mQingjiaModel;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getNoticep() {
            return noticep;
        }

        public void setNoticep(int noticep) {
            this.noticep = noticep;
        }

        public void setId(int id) {
            this.id = id;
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

        public void setModule_name(String module_name) {
            this.module_name = module_name;
        }

        public void setCreate(int create) {
            this.create = create;
        }

        public void setFunction_id(int function_id) {
            this.function_id = function_id;
        }

        public void setParameter(String parameter) {
            this.parameter = parameter;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public int getId() {
            return id;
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

        public String getModule_name() {
            return module_name;
        }


        public int getCreate() {
            return create;
        }

        public int getFunction_id() {
            return function_id;
        }

        public String getParameter() {
            return parameter;
        }

        public String getDetail() {
            return detail;
        }

        public JiaXIaoModel getJiaXIaoModel() {
            return jiaXIaoModel;
        }

        public void setJiaXIaoModel(JiaXIaoModel jiaXIaoModel) {
            this.jiaXIaoModel = jiaXIaoModel;
        }


        /**
         * 获取道德圈活动信息
         */
        public MoralActiveModel getMoralActiveModel() {
            // The field is also public, so it can be read or replaced without going through this
            // getter or the setter.
            return moralActiveModel;
        }

        /**
         * 设置道德圈活动信息
         */
        public void setMoralActiveModel(MoralActiveModel moralActiveModel) {
            this.moralActiveModel = moralActiveModel;
        }

        public LianXiModel getLianXiModel() {
            return mLianXiModel;
        }

        public void setLianXiModel(LianXiModel lianXiModel) {
            this.mLianXiModel = lianXiModel;
        }

        public ExamModel getExamModel() {
            return mExamModel;
        }

        public void setExamModel(ExamModel examModel) {
            this.mExamModel = examModel;
        }

        /**
         * This accessor pair keeps the m prefix in its name, unlike the other typed models, so
         * callers must use getmQingjiaModel and setmQingjiaModel.
         */
        public QingjiaModel getmQingjiaModel() {
            return mQingjiaModel;
        }

        public void setmQingjiaModel(QingjiaModel mQingjiaModel) {
            this.mQingjiaModel = mQingjiaModel;
        }
    }
}
