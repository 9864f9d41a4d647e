/*
 * Detail of an exam-result message: the overall total, the student's score and the class average,
 * plus per-course entries and labels. Scores travel as strings, exactly as the server formats
 * them. The class is Serializable, which also requires CourseEntity to be Serializable for the
 * whole object to serialize.
 */
package cn.alvarel.alvarel2cv3.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 功能:考试成绩消息详情(function_id 11/12)
 */
public class ExamModel implements Serializable {

    /**
     * Kept as a String rather than a number, so any numeric comparison or arithmetic needs the
     * caller to parse it first.
     */
    @Expose
    private String total_score;
    @Expose
    private String score;
    @Expose
    private String class_avg_score;
    /**
     * Per-course breakdown; null when the key is absent.
     */
    @Expose
    private List<CourseEntity> course;
    @Expose
    private String course_name;
    @Expose
    private String type_name;
    @Expose
    private String name;
    @Expose
    private String object;

    public String getTotal_score() {
        return total_score;
    }

    public void setTotal_score(String total_score) {
        this.total_score = total_score;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getClass_avg_score() {
        return class_avg_score;
    }

    public void setClass_avg_score(String class_avg_score) {
        this.class_avg_score = class_avg_score;
    }

    public List<CourseEntity> getCourse() {
        return course;
    }

    public void setCourse(List<CourseEntity> course) {
        this.course = course;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    /**
     * type 1 为分数, 其它为合格/不合格(score "0" 不合格)
     */
    public static class CourseEntity implements Serializable {

        /**
         * Also Serializable, so an ExamModel with its course list serializes as one graph.
         */
        @Expose
        private String name;
        /**
         * Plain int with no enum, so every value other than 1 falls into the same pass/fail
         * reading, including codes added later.
         */
        @Expose
        private int type;
        @Expose
        private String score;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }
    }
}
