package com.altavex.net.bean.increase;

import java.util.List;

/**
 * A student's scores in one semester.
 */
public class StudentScoreData {

	private List<Score> param;

	public List<Score> getParam() {
		return param;
	}
}
