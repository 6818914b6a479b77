/*
 * Carries one page of ExpenseRecord entries together with a status, the total page count, a
 * balance and the current page number. Every value is a string, so page arithmetic needs parsing
 * first, and each field is null until set.
 */
package com.altavex.net.bean.increase;

import java.util.List;

public class CartoonData {
	//状态
	private String status;
	//总页数
	private String totalPage;
	//余额
	private String overage;
	//页数
	private String page;
	//消费记录
	private List<ExpenseRecord> YhEcardxfjlbs;

	
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(String totalPage) {
		this.totalPage = totalPage;
	}

	public String getOverage() {
		return overage;
	}

	public void setOverage(String overage) {
		this.overage = overage;
	}

	public List<ExpenseRecord> getYhEcardxfjlbs() {
		return YhEcardxfjlbs;
	}

	/**
	 * The parameter differs from the field only in the case of its first letter, so this plain
	 * assignment targets the field without needing this.
	 */
	public void setYhEcardxfjlbs(List<ExpenseRecord> yhEcardxfjlbs) {
		YhEcardxfjlbs = yhEcardxfjlbs;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}




	
	
}
