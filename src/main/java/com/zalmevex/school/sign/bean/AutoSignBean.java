package com.zalmevex.school.sign.bean;

/**
 * One session of the user's day (port_getSchedules): the course, when sign-in opens and when class
 * starts, both "yyyy-MM-dd HH:mm".
 */
public class AutoSignBean {
    private String launchid;
    private String course;
    private String signTime;
    private String courseTime;

    public String getLaunchid() {
        return launchid;
    }

    public void setLaunchid(String launchid) {
        this.launchid = launchid;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getSignTime() {
        return signTime;
    }

    public void setSignTime(String signTime) {
        this.signTime = signTime;
    }

    public String getCourseTime() {
        return courseTime;
    }

    public void setCourseTime(String courseTime) {
        this.courseTime = courseTime;
    }
}
