/*
 * Holds one student's record as a mutable bean: unlike the other beans here, every field has both
 * a getter and a setter, so code can fill it field by field as well as read it. It is
 * Serializable, so it can be written whole with Java serialization, and every field is a String or
 * an int, which serialize as they are.
 */
package com.altavex.net.bean.increase;

import java.io.Serializable;

/** A student in the college address book. */
public class StudentBean implements Serializable {
    /**
     * Each getter and setter name repeats its field's underscored name, for example getStudent_no
     * and setStudent_no, so renaming a field means renaming both of its accessors too.
     */
    private String student_no;
    private String student_name;
    /**
     * The only field that is not a String; left unset it reads 0, while the String fields read
     * null.
     */
    private int sex;
    private String mobile_phone;
    private String head_img;
    private String grade;
    private String training_level;
    private String school_system;
    private String college;
    private String profession;
    private String class_no;


    public String getStudent_no() {
        return student_no;
    }

    public void setStudent_no(String student_no) {
        this.student_no = student_no;
    }

    public String getStudent_name() {
        return student_name;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getMobile_phone() {
        return mobile_phone;
    }

    public void setMobile_phone(String mobile_phone) {
        this.mobile_phone = mobile_phone;
    }

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getTraining_level() {
        return training_level;
    }

    public void setTraining_level(String training_level) {
        this.training_level = training_level;
    }

    public String getSchool_system() {
        return school_system;
    }

    public void setSchool_system(String school_system) {
        this.school_system = school_system;
    }

    public String getCollege() {
        return college;
    }

    public void setCollege(String college) {
        this.college = college;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getClass_no() {
        return class_no;
    }

    public void setClass_no(String class_no) {
        this.class_no = class_no;
    }
}
