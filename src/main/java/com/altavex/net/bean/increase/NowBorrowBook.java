/*
 * Describes one borrowing entry: a borrow time, a return time and the book names under it, each
 * kept exactly as set.
 */
package com.altavex.net.bean.increase;

import java.util.List;

/**
 * <p>Description: 图书借阅详情类</p>
 */
public class NowBorrowBook {

	private String libraryTime;
	private String alsoBookTime;
	/**
	 * Null until setBookNames is called, not an empty list.
	 */
	private List<String> bookNames;
	
	public List<String> getBookNames() {
		return bookNames;
	}
	public void setBookNames(List<String> bookNames) {
		this.bookNames = bookNames;
	}
	public String getLibraryTime() {
		return libraryTime;
	}
	public void setLibraryTime(String libraryTime) {
		this.libraryTime = libraryTime;
	}
	public String getAlsoBookTime() {
		return alsoBookTime;
	}
	public void setAlsoBookTime(String alsoBookTime) {
		this.alsoBookTime = alsoBookTime;
	}
}
