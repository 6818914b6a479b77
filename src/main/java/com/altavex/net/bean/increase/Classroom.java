package com.altavex.net.bean.increase;

/**
 * A classroom of a building, with its position on the campus map.
 */
public class Classroom {

	private String classroomname;
	private String classroomcode;
	private String lat;
	private String lon;

	public String getClassroomname() {
		return classroomname;
	}

	public String getClassroomcode() {
		return classroomcode;
	}

	public String getLat() {
		return lat;
	}

	public String getLon() {
		return lon;
	}
}
