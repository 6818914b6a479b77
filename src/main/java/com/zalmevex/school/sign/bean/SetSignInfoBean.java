/*
 * Holds one course session as plain String fields, each with a getter and setter that store or
 * return the value unchanged. No field is checked, parsed or given a default, so every getter may
 * return null until its setter has run.
 */
package com.zalmevex.school.sign.bean;

/**
 * One course session, to reschedule.
 */
public class SetSignInfoBean {
    /**
     * status and errMsg are kept beside the session's own fields, so one object carries both;
     * nothing here links errMsg to any status value.
     */
    private String status;
    private String errMsg;
    private String name;
    /**
     * weeks and week are two separate strings; neither accessor derives one from the other, so
     * setting one leaves the other as it was.
     */
    private String weeks;
    private String week;
    private String classes;
    private String roomname;
    private String roomcode;
    /**
     * classinfos and studentinfos are single strings, not lists, so any splitting into entries
     * falls to whoever reads them.
     */
    private String classinfos;
    private String studentinfos;
    private String extra;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWeeks() {
        return weeks;
    }

    public void setWeeks(String weeks) {
        this.weeks = weeks;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getClasses() {
        return classes;
    }

    public void setClasses(String classes) {
        this.classes = classes;
    }

    public String getRoomname() {
        return roomname;
    }

    public void setRoomname(String roomname) {
        this.roomname = roomname;
    }

    public String getRoomcode() {
        return roomcode;
    }

    public void setRoomcode(String roomcode) {
        this.roomcode = roomcode;
    }

    public String getClassinfos() {
        return classinfos;
    }

    public void setClassinfos(String classinfos) {
        this.classinfos = classinfos;
    }

    public String getStudentinfos() {
        return studentinfos;
    }

    public void setStudentinfos(String studentinfos) {
        this.studentinfos = studentinfos;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
