/*
 * A serializable holder for a login reply: the user type plus the student or teacher records that
 * came with it, set and read through plain accessors.
 */
package com.github.mvp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The campus login: usertype "1" student (studentdata), "2" teacher (teacherdata).
 */
public class LoginBean implements Serializable {
    private String usertype;
    /**
     * Both lists stay null until set, and the getters return the stored list itself, so a caller's
     * changes to it show through here.
     */
    private List<StudentBean> studentdata;
    private List<TeacherBean> teacherdata;

    public String getUsertype() {
        return usertype;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

    public List<StudentBean> getStudentdata() {
        return studentdata;
    }

    public void setStudentdata(List<StudentBean> studentdata) {
        this.studentdata = studentdata;
    }

    public List<TeacherBean> getTeacherdata() {
        return teacherdata;
    }

    public void setTeacherdata(List<TeacherBean> teacherdata) {
        this.teacherdata = teacherdata;
    }
}
