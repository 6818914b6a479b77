/*
 * Holds the database name, schema version, table name and column names for a local SQLite
 * search-record store; DbManger.insert writes into TABLE_NAME.
 */
package com.altavex.net.activity.increase;

public class Constant {
    public static final int DATABASE_VERSION = 1;  //数据库版本号
    public static final String DATABASE_NAME = "search_record.db";  //数据库名称
    public static final String TABLE_NAME = "attend_search";    //表名
    public static final String NUMBER = "number";   //字段名
    public static final String KEYWORDS = "keywords";   //字段名
}
