/*
 * A serializable record of one teacher's name, code and photo, the teacher counterpart of
 * StudentBean; every field starts as null until set.
 */
package com.github.mvp.bean;

import java.io.Serializable;

public class TeacherBean implements Serializable {
    private String teachername;
    /**
     * A string, so any leading zeros or letters in the code are kept.
     */
    private String teachercode;
    private String photo;

    public String getTeachername() {
        return teachername;
    }

    public void setTeachername(String teachername) {
        this.teachername = teachername;
    }

    public String getTeachercode() {
        return teachercode;
    }

    public void setTeachercode(String teachercode) {
        this.teachercode = teachercode;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
