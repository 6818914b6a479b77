/*
 * Holds a student's profile from the student login reply: ids, student number and name, contact
 * and avatar, organisation, study details and two int codes. Each field has a getter and setter
 * that store and return the value unchanged. The class is Serializable, so the profile can be
 * written and read back as one object.
 */
package com.altavex.net.bean;

import java.io.Serializable;

/** A student's profile as the student login reply returns it. */
public class UserInfoStu implements Serializable {
    private String user_id;
    private String login_id;
    /**
     * Student number kept as a string, so leading zeros or letters survive exactly as given.
     */
    private String student_no;
    private String student_name;
    /**
     * Int code, 0 until set; the class gives no meaning to its values.
     */
    private int sex;
    private String mobile_phone;
    /**
     * Avatar image reference as a string; UserInfo keeps the same kind of value in head_img.
     */
    private String avatar;
    private String jszh;
    private String org_id;
    private String org_name;
    /**
     * grade through class_no are free-text strings; the bean checks none of them against any list
     * of allowed values.
     */
    private String grade;
    private String training_level;
    private String school_system;
    private String college;
    private String profession;
    private String class_no;
    private String native_place;
    /**
     * user_type and is_modify_pwd are ints that read 0 until set; this class gives their values no
     * meaning.
     */
    private int user_type;
    private int is_modify_pwd;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getLogin_id() {
        return login_id;
    }

    public void setLogin_id(String login_id) {
        this.login_id = login_id;
    }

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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getJszh() {
        return jszh;
    }

    public void setJszh(String jszh) {
        this.jszh = jszh;
    }

    public String getOrg_id() {
        return org_id;
    }

    public void setOrg_id(String org_id) {
        this.org_id = org_id;
    }

    public String getOrg_name() {
        return org_name;
    }

    public void setOrg_name(String org_name) {
        this.org_name = org_name;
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

    public String getNative_place() {
        return native_place;
    }

    public void setNative_place(String native_place) {
        this.native_place = native_place;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public int getIs_modify_pwd() {
        return is_modify_pwd;
    }

    public void setIs_modify_pwd(int is_modify_pwd) {
        this.is_modify_pwd = is_modify_pwd;
    }
}
