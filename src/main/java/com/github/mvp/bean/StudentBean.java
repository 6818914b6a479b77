/*
 * A serializable record of one student's name, number and photo, with plain getters and setters;
 * every field starts as null.
 */
package com.github.mvp.bean;

import java.io.Serializable;

public class StudentBean implements Serializable {
    private String studentname;
    /**
     * Held as a string, so leading zeros in a student number are kept.
     */
    private String studentno;
    private String photo;

    public String getStudentname() {
        return studentname;
    }

    public void setStudentname(String studentname) {
        this.studentname = studentname;
    }

    public String getStudentno() {
        return studentno;
    }

    public void setStudentno(String studentno) {
        this.studentno = studentno;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
