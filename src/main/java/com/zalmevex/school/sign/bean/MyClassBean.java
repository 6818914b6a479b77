/*
 * Carries one course or meeting the user runs, all as strings: templateid, coursename or theme,
 * the schedule fields weeks, week and meetingTime, the address, and the flags loop, open, flash
 * and substitute. It has no logic of its own.
 */
package com.zalmevex.school.sign.bean;

/**
 * A course or meeting the user runs: open "1" when sign-in is on; loop "1" for a weekly meeting.
 */
public class MyClassBean {
    private String templateid;
    private String coursename;
    private String theme;
    /**
     * The flags are coded as strings, so compare them with "1" rather than treating them as
     * booleans. Any other value, null included, is not "1".
     */
    private String loop;
    private String meetingTime;
    private String weeks;
    private String week;
    private String address;
    /**
     * flash and substitute only have accessors; nothing in this class gives their values a
     * meaning.
     */
    private String flash;
    private String open;
    private String substitute;

    public String getTemplateid() {
        return templateid;
    }

    public void setTemplateid(String templateid) {
        this.templateid = templateid;
    }

    public String getCoursename() {
        return coursename;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getLoop() {
        return loop;
    }

    public void setLoop(String loop) {
        this.loop = loop;
    }

    public String getMeetingTime() {
        return meetingTime;
    }

    public void setMeetingTime(String meetingTime) {
        this.meetingTime = meetingTime;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getFlash() {
        return flash;
    }

    public void setFlash(String flash) {
        this.flash = flash;
    }

    public String getOpen() {
        return open;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    public String getSubstitute() {
        return substitute;
    }

    public void setSubstitute(String substitute) {
        this.substitute = substitute;
    }
}
