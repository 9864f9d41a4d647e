/*
 * Detail of a practice message: start and end times as strings, the course name, content, a
 * have_stem flag and an answer string. All fields are parsed by Gson, and the class is
 * Serializable so it can be passed as a whole.
 */
package cn.alvarel.alvarel2cv3.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 功能:练习消息详情(function_id 10)
 */
public class LianXiModel implements Serializable {

    /**
     * The times are raw strings, so any comparison or formatting needs parsing first.
     */
    @Expose
    private String start_time;
    @Expose
    private String end_time;
    @Expose
    private String course_name;
    @Expose
    private String content;
    /**
     * An int flag, not a boolean; it is 0 when the key is missing, so an absent value reads the
     * same as an explicit 0.
     */
    @Expose
    private int have_stem;
    @Expose
    private String answer;

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getHave_stem() {
        return have_stem;
    }

    public void setHave_stem(int have_stem) {
        this.have_stem = have_stem;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
