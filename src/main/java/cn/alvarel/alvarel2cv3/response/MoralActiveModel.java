/*
 * Detail of an activity message: subclass and type names, a title, a combined start_end_time
 * string, a class id, a comment_index_id and content, all parsed by Gson.
 */
package cn.alvarel.alvarel2cv3.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 功能:道德圈活动消息详情(function_id 6/7)
 */
public class MoralActiveModel implements Serializable {

    @Expose
    private String subclass_name;
    @Expose
    private String title;
    /**
     * One string holds both ends of the range; nothing here splits it, so callers needing separate
     * times must parse it themselves.
     */
    @Expose
    private String start_end_time;
    /**
     * class_id and comment_index_id are ints that default to 0 when absent, so a real 0 cannot be
     * told apart from a missing key.
     */
    @Expose
    private int class_id;
    @Expose
    private String type_name;
    @Expose
    private int comment_index_id;
    /**
     * Content is kept exactly as received; no trimming or escaping happens here.
     */
    @Expose
    private String content;

    public String getSubclass_name() {
        return subclass_name;
    }

    public void setSubclass_name(String subclass_name) {
        this.subclass_name = subclass_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStart_end_time() {
        return start_end_time;
    }

    public void setStart_end_time(String start_end_time) {
        this.start_end_time = start_end_time;
    }

    public int getClass_id() {
        return class_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public int getComment_index_id() {
        return comment_index_id;
    }

    public void setComment_index_id(int comment_index_id) {
        this.comment_index_id = comment_index_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
