/*
 * Holds one library reader's record as plain strings plus a list of NowBorrowBook entries, filled
 * and read only through getter and setter pairs that do no checking or conversion. Every scalar
 * value, including the borrowed-book count and the arrears, is kept as text, so callers must parse
 * numbers themselves. No field is initialised, so each one, the list included, stays null until
 * its setter runs.
 */
package com.altavex.net.bean.increase;

import java.util.List;

/**
 * <p>Description: 图书借阅类,可跟数据库对应</p>
 */
public class BooksQueryBean{

	// 姓名
	private String xm;
	// 培养层次
	private String educationLevel;
	// 图片地址
	private String photoPath;
	// 读者类型
	private String dw;
	// 借书证号
	private String jszh;
	// 专业名称
	private String majorname;
	// 发证日期
	private String fzrq;
	// 借阅时间
	private String borrowTime;
	// 借阅图书量
	private String borrowBooksCount;
	// 欠款
	private String arrears;
	// 数据解析状态
	private String status;
	//在借图书
	private List<NowBorrowBook> nowBorrowBook;
	
	
	/**
	 * Hands back the stored list reference itself, so changes a caller makes to it are seen
	 * through this bean.
	 */
	public List<NowBorrowBook> getNowBorrowBook() {
		return nowBorrowBook;
	}
	public void setNowBorrowBook(List<NowBorrowBook> nowBorrowBook) {
		this.nowBorrowBook = nowBorrowBook;
	}
	public String getXm() {
		return xm;
	}
	public void setXm(String xm) {
		this.xm = xm;
	}
	public String getEducationLevel() {
		return educationLevel;
	}
	public void setEducationLevel(String educationLevel) {
		this.educationLevel = educationLevel;
	}
	public String getPhotoPath() {
		return photoPath;
	}
	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}
	public String getDw() {
		return dw;
	}
	public void setDw(String dw) {
		this.dw = dw;
	}
	public String getJszh() {
		return jszh;
	}
	public void setJszh(String jszh) {
		this.jszh = jszh;
	}
	public String getMajorname() {
		return majorname;
	}
	public void setMajorname(String majorname) {
		this.majorname = majorname;
	}
	public String getFzrq() {
		return fzrq;
	}
	public void setFzrq(String fzrq) {
		this.fzrq = fzrq;
	}
	public String getBorrowTime() {
		return borrowTime;
	}
	public void setBorrowTime(String borrowTime) {
		this.borrowTime = borrowTime;
	}
	/**
	 * An unset count comes back as null, not as zero or an empty string.
	 */
	public String getBorrowBooksCount() {
		return borrowBooksCount;
	}
	public void setBorrowBooksCount(String borrowBooksCount) {
		this.borrowBooksCount = borrowBooksCount;
	}
	public String getArrears() {
		return arrears;
	}
	public void setArrears(String arrears) {
		this.arrears = arrears;
	}
	public String getStatus() {
		return status;
	}
	/**
	 * The value is stored as given; nothing here limits it to a fixed set of states.
	 */
	public void setStatus(String status) {
		this.status = status;
	}
	
}
