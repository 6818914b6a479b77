/*
 * Carries one person's row in a session's attendance: who they are (name, dept, photo, mobile,
 * intro and a teacher or student number) and their on-time, late and absent counts for the course.
 * Every field is a string and is reached only through its getter and setter; the class has no
 * logic of its own.
 */
package com.zalmevex.school.sign.bean;

/**
 * A person in the attendance of a session, with the counts of the course so far.
 */
public class CensusListBean {
    private String name;
    private String dept;
    /**
     * The counts are strings, such as "12", and must be parsed before comparing or adding them.
     */
    private String ontime;
    private String late;
    private String notto;
    private String photo;
    /**
     * signStatus and status are separate fields with separate accessors, and nothing in this class
     * ties one to the other.
     */
    private String signStatus;
    private String status;
    private String mobile;
    private String intro;
    /**
     * teacherno and studenno are two separate fields, each read and written on its own.
     */
    private String teacherno;
    private String studenno;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getOntime() {
        return ontime;
    }

    public void setOntime(String ontime) {
        this.ontime = ontime;
    }

    public String getLate() {
        return late;
    }

    public void setLate(String late) {
        this.late = late;
    }

    public String getNotto() {
        return notto;
    }

    public void setNotto(String notto) {
        this.notto = notto;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getSignStatus() {
        return signStatus;
    }

    public void setSignStatus(String signStatus) {
        this.signStatus = signStatus;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getTeacherno() {
        return teacherno;
    }

    public void setTeacherno(String teacherno) {
        this.teacherno = teacherno;
    }

    public String getStudenno() {
        return studenno;
    }

    public void setStudenno(String studenno) {
        this.studenno = studenno;
    }
}
