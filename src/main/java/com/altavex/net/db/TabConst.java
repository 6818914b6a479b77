/*
 * Defines SQLite table and column names, sort orders and CREATE TABLE statements for a roster
 * table and a chats table, all as compile-time string constants.
 */
package com.altavex.net.db;

// 数据库表的常量定义类
public class TabConst {

	/**
	 * Same text as Roster.TAB_NAME; the two constants are separate, so renaming the table means
	 * changing both.
	 */
	public static final String TABLE_ROSTER = "roster";

	// 数据库表
	// 表的id必须是_id，因为游标适配器必须而要
	public static class Roster {

		public static final String TAB_NAME = "roster";
		public static final String _ID = "_id";
		public static final String JID = "jid";
		public static final String ALIAS = "alias";
		public static final String STATUS_MODE = "status_mode";
		public static final String STATUS_MESSAGE = "status_message";
		public static final String GROUP = "roster_group";

		public static final String DEFAULT_SORT_ORDER = "status_mode DESC, alias COLLATE NOCASE";

		/**
		 * Because of UNIQUE ON CONFLICT REPLACE, inserting a jid that already exists replaces the
		 * old row instead of failing, and IF NOT EXISTS lets the statement run again without
		 * error.
		 */
		public static final String CREATE_TAB = "CREATE TABLE IF NOT EXISTS "
				+ TAB_NAME + " (" + _ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + JID
				+ " TEXT UNIQUE ON CONFLICT REPLACE, " + ALIAS + " TEXT, "
				+ STATUS_MODE + " INTEGER, " + STATUS_MESSAGE + " TEXT, "
				+ GROUP + " TEXT" + ");";

		/**
		 * Plain instance fields for one row; nothing here links them to the column constants
		 * above.
		 */
		public String jid;
		public String alias;
		public int status_mode;
		public String status_message;
		public String roster_group;
	}

	public static class Chat {

		public static final String TABLE_NAME = "chats";

		public static final String _ID = "_id";
		public static final String JID = "jid";
		public static final String MESSAGE = "message";
		// the value should be one of the constants below
		public static final String DIRECTION = "from_me";
		// the value should be one of the constants below
		public static final String DELIVERY_STATUS = "read";
		public static final String DATE = "date";
		public static final String PACKET_ID = "pid";
		public static final String TYPE = "type";
		
		/**
		 * Values meant for the read column named by DELIVERY_STATUS.
		 */
		public static final int DS_NEW = 0;
		public static final int DS_SENT_OR_READ = 1;
		public static final int DS_ACKED = 2;

		/**
		 * Values meant for the from_me column named by DIRECTION.
		 */
		public static final int INCOMING = 0;
		public static final int OUTGOING = 1;
		public static final String DEFAULT_SORT_ORDER = "_id ASC";

		/**
		 * Writes the table name chats literally rather than using TABLE_NAME, so the two must be
		 * kept equal by hand.
		 */
		public static final String CREATE_TAB = "CREATE TABLE IF NOT EXISTS"
				+ " chats (" + Chat._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + Chat.DATE
				+ " INTEGER," + Chat.DIRECTION + " INTEGER," + Chat.JID
				+ " TEXT," + Chat.MESSAGE + " TEXT," + Chat.DELIVERY_STATUS
				+ " INTEGER," + Chat.PACKET_ID + " TEXT," + Chat.TYPE
				+ " INTEGER);";
	}
}
