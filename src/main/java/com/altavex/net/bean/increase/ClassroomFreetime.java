package com.altavex.net.bean.increase;

/**
 * A free period of a classroom: the weekday and the lessons.
 */
public class ClassroomFreetime {
	private String week;
	private String section;

	public String getWeek() {
		return week;
	}

	public String getSection() {
		return section;
	}
}
