package com.zalmevex.school.sign.bean;

/**
 * A course in the timetable: weekday, first and last period, and the text its cell shows.
 */
public class TimeTableModel {
    private final int startnum;
    private final int endnum;
    private final int week;
    private final String name;

    public TimeTableModel(int id, int startnum, int endnum, int week, String starttime, String endtime,
                          String weekText, String teacher, String name, String classNum) {
        this.startnum = startnum;
        this.endnum = endnum;
        this.week = week;
        this.name = name;
    }

    public int getStartnum() {
        return startnum;
    }

    public int getEndnum() {
        return endnum;
    }

    public int getWeek() {
        return week;
    }

    public String getName() {
        return name;
    }
}
