/*
 * Groups a list of Score entries under a school year and term, with a fold flag for showing or
 * hiding that list.
 */
package com.altavex.net.bean.increase;

import java.util.List;

public class Semester {
	//学年
	private String qdxn;
	
	//学期
	private String qdxq;
	
	/**
	 * Starts true, so a new semester counts as folded until setIs_fold(false) is called.
	 */
	private boolean is_fold = true;
	
	private  List<Score> score_list;

	public String getQdxn() {
		return qdxn;
	}

	public void setQdxn(String qdxn) {
		this.qdxn = qdxn;
	}

	public String getQdxq() {
		return qdxq;
	}

	public void setQdxq(String qdxq) {
		this.qdxq = qdxq;
	}

	public boolean isIs_fold() {
		return is_fold;
	}

	public void setIs_fold(boolean is_fold) {
		this.is_fold = is_fold;
	}

	public List<Score> getScore_list() {
		return score_list;
	}

	public void setScore_list(List<Score> score_list) {
		this.score_list = score_list;
	}

	
}
