/*
 * Holds one week of the timetable: status, the week number in weeks, and courseinfoView with that
 * week's courses. Each course is a nested CourseinfoView holding its periods, weekday, classroom
 * and course name.
 */
package com.zalmevex.school.sign.bean;

import java.util.List;

/**
 * A week of the timetable: status "true", the week number and the courses of that week.
 */
public class ScheduleBean {
    /**
     * A string, so compare it with "true" rather than parsing it as a boolean.
     */
    private String status;
    private String weeks;
    private List<CourseinfoView> courseinfoView;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getWeeks() {
        return weeks;
    }

    public void setWeeks(String weeks) {
        this.weeks = weeks;
    }

    public List<CourseinfoView> getCourseinfoView() {
        return courseinfoView;
    }

    public void setCourseinfoView(List<CourseinfoView> courseinfoView) {
        this.courseinfoView = courseinfoView;
    }

    /**
     * A course in the week: weekday 1-7, periods "first,last".
     */
    public static class CourseinfoView {
        /**
         * The period range as one string: "3,4" means periods three to four. Split it on the comma
         * to get the first and last period.
         */
        private String classes;
        /**
         * The weekday as text from "1" to "7", separate from the outer weeks number.
         */
        private String week;
        private String classroom;
        private String courseName;

        public String getClasses() {
            return classes;
        }

        public void setClasses(String classes) {
            this.classes = classes;
        }

        public String getWeek() {
            return week;
        }

        public void setWeek(String week) {
            this.week = week;
        }

        public String getClassroom() {
            return classroom;
        }

        public void setClassroom(String classroom) {
            this.classroom = classroom;
        }

        public String getCourseName() {
            return courseName;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }
    }
}
