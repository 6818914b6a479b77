package com.altavex.net.bean.increase;

import java.util.List;

/**
 * A course open for sitting in: its name, teacher and lessons.
 */
public class AttendCourseData {
	private String coursename;
	private String teacher;
	private List<AttendLesson> lessons;

	public String getCoursename() {
		return coursename;
	}

	public String getTeacher() {
		return teacher;
	}

	public List<AttendLesson> getLessons() {
		return lessons;
	}
}
