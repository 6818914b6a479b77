package com.altavex.net.bean.increase;

import java.util.List;

/**
 * The semesters a student has scores in, oldest first.
 */
public class StudentSemesterData {

	private List<Semester> param;

	public List<Semester> getParam() {
		return param;
	}
}
