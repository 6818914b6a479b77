/*
 * Holds one task for both the list and the detail: id, title, content, u_name, executor name and
 * end time. All are strings that are stored and returned as given.
 */
package com.altavex.net.bean;

/** A task: a row of the task list, and the detail. */
public class Task {
    private String task_id;
    private String title;
    private String content;
    private String u_name;
    /**
     * u_name and executer_name hold names only; no user ids are kept for either.
     */
    private String executer_name;
    /**
     * Deadline kept as text; the bean does no date parsing or comparison.
     */
    private String end_time;

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getU_name() {
        return u_name;
    }

    public void setU_name(String u_name) {
        this.u_name = u_name;
    }

    public String getExecuter_name() {
        return executer_name;
    }

    public void setExecuter_name(String executer_name) {
        this.executer_name = executer_name;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }
}
