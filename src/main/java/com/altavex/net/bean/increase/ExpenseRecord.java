/*
 * Holds one expense entry as three strings for date, place and amount, with no parsing, so the
 * amount stays text and each field is null until set.
 */
package com.altavex.net.bean.increase;

//消费记录
public class ExpenseRecord {
	//消费日期
	private String xfrq;
	//消费地点
	private String xflx;
	//消费金额
	private String xfje;
	
	public String getXfrq() {
		return xfrq;
	}

	public void setXfrq(String xfrq) {
		this.xfrq = xfrq;
	}

	public String getXflx() {
		return xflx;
	}

	public void setXflx(String xflx) {
		this.xflx = xflx;
	}

	public String getXfje() {
		return xfje;
	}

	public void setXfje(String xfje) {
		this.xfje = xfje;
	}

}
