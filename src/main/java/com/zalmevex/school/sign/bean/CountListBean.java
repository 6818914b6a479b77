/*
 * Holds one session row. launchid identifies the session; weeks, week, classes and meetingTime say
 * when it is; theme and address describe it; and expected, actual and notto hold its attendance
 * counts. Every field is a string with a plain getter and setter.
 */
package com.zalmevex.school.sign.bean;

/**
 * One session of a course or meeting, with its attendance counts.
 */
public class CountListBean {
    private String launchid;
    private String weeks;
    private String week;
    private String classes;
    private String theme;
    private String meetingTime;
    private String address;
    /**
     * The counts are text: with expected "40" and actual "37", notto reads "3" only if the reply
     * says so, because nothing here computes one count from the others.
     */
    private String expected;
    private String actual;
    private String notto;

    public String getLaunchid() {
        return launchid;
    }

    public void setLaunchid(String launchid) {
        this.launchid = launchid;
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

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getMeetingTime() {
        return meetingTime;
    }

    public void setMeetingTime(String meetingTime) {
        this.meetingTime = meetingTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getExpected() {
        return expected;
    }

    public void setExpected(String expected) {
        this.expected = expected;
    }

    public String getActual() {
        return actual;
    }

    public void setActual(String actual) {
        this.actual = actual;
    }

    public String getNotto() {
        return notto;
    }

    public void setNotto(String notto) {
        this.notto = notto;
    }
}
