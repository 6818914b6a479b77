package com.altavex.net.bean.increase;

import java.util.List;

/**
 * The classrooms a search found.
 */
public class ClassroomSearchData {
	private List<Classroom> data;

	public List<Classroom> getData() {
		return data;
	}
}
