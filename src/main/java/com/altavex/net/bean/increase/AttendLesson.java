package com.altavex.net.bean.increase;

/**
 * A lesson of a course: room, time, class, and its place when navigation is "1".
 */
public class AttendLesson {
	private String classroom;
	private String time;
	private String grade;
	private String navigation;
	private String lat;
	private String lon;

	public String getClassroom() {
		return classroom;
	}

	public String getTime() {
		return time;
	}

	public String getGrade() {
		return grade;
	}

	public String getNavigation() {
		return navigation;
	}

	public String getLat() {
		return lat;
	}

	public String getLon() {
		return lon;
	}
}
