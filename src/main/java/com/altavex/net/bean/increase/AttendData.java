package com.altavex.net.bean.increase;

import java.util.List;

/**
 * The courses a search for sitting in found.
 */
public class AttendData {
	private List<AttendCourseData> data;

	public List<AttendCourseData> getData() {
		return data;
	}
}
