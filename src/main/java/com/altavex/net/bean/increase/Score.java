/*
 * Pairs a course name with its overall score, both as unparsed strings, so callers must convert
 * the score to compare or sum it.
 */
package com.altavex.net.bean.increase;

//成绩类
public class Score {

	//课程名称
	private String courseName;
	
	//总评成绩
	private String zhcj;

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getZhcj() {
		return zhcj;
	}

	public void setZhcj(String zhcj) {
		this.zhcj = zhcj;
	}
	
}
