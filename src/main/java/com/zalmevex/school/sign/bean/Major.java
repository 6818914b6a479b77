/*
 * Groups class entries under one course: a template id and course name plus a list of SystemData
 * items. DepartmentBeen keeps a list of these.
 */
package com.zalmevex.school.sign.bean;

import java.io.Serializable;
import java.util.List;

public class Major implements Serializable {
    private String templateid;//周次id
    private String coursename;//课程名称
    /**
     * Stays null until setClassdata is called, so callers must check before iterating.
     */
    private List<SystemData> classdata;//具体数据

    public String getTemplateid() {
        return templateid;
    }

    public String getCoursename() {
        return coursename;
    }

    public List<SystemData> getClassdata() {
        return classdata;
    }

    public void setTemplateid(String templateid) {
        this.templateid = templateid;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public void setClassdata(List<SystemData> classdata) {
        this.classdata = classdata;
    }
}
