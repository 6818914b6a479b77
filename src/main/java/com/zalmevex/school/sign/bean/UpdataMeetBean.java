/*
 * Holds a stored meeting for editing, mostly as strings plus the members as a list of
 * ContactListBean. Each accessor stores or returns the value as given, with no checks or defaults,
 * so unset fields read as null.
 */
package com.zalmevex.school.sign.bean;

import java.util.List;

/**
 * A meeting as it is stored, to edit it.
 */
public class UpdataMeetBean {
    private String status;
    private String errMsg;
    private String theme;
    /**
     * setMembers keeps the caller's list itself rather than a copy, and getMembers hands back that
     * same list, so edits made through either side change this bean's members.
     */
    private List<ContactListBean> members;
    /**
     * Kept as text with no date parsing, so its format is whatever the setter was given.
     */
    private String meetingTime;
    private String roomcode;
    private String roomname;
    private String extra;
    /**
     * weeks and week are stored separately; neither is derived from the other.
     */
    private String weeks;
    private String week;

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

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public List<ContactListBean> getMembers() {
        return members;
    }

    public void setMembers(List<ContactListBean> members) {
        this.members = members;
    }

    public String getMeetingTime() {
        return meetingTime;
    }

    public void setMeetingTime(String meetingTime) {
        this.meetingTime = meetingTime;
    }

    public String getRoomcode() {
        return roomcode;
    }

    public void setRoomcode(String roomcode) {
        this.roomcode = roomcode;
    }

    public String getRoomname() {
        return roomname;
    }

    public void setRoomname(String roomname) {
        this.roomname = roomname;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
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
}
