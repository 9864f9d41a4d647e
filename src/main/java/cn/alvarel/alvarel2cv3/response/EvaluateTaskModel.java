/*
 * Identifies the evaluation task currently open, by a string task_id and a display name, as parsed
 * from the server's JSON.
 */
package cn.alvarel.alvarel2cv3.response;

import com.google.gson.annotations.Expose;

/**
 * 功能:当前评价任务
 */
public class EvaluateTaskModel {

    @Expose
    private String task_id;
    @Expose
    private String name;

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
