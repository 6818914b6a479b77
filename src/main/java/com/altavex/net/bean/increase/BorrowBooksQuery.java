package com.altavex.net.bean.increase;

/**
 * The library's reply to a card query: the reader and the books on loan.
 */
public class BorrowBooksQuery {

	private BooksQueryBean param;

	public BooksQueryBean getParam() {
		return param;
	}
}
