package com.altavex.net.activity.increase;

/**
 * A keyword of the course search history with its number.
 */
public class SearchHistoryAttend {
	private int num;
	private String text;

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
