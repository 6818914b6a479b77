/*
 * Static helpers around one lazily created MySQLiteOpenHelper: getInstance returns it, execSQL
 * runs a non-empty statement, and insert adds a row to the search table; both skip a null db.
 */
package com.altavex.net.activity.increase;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DbManger {

    private static MySQLiteOpenHelper helper;

    /**
     * 获取单例数据库访问帮助类
     */
    public static MySQLiteOpenHelper getInstance(Context context){
        // Only the first call's Context reaches the constructor; later contexts are ignored.
        if (helper == null) {
            helper = new MySQLiteOpenHelper(context);
        }
        return helper;
    }

    public static void execSQL(SQLiteDatabase db,String sql){
        if (db != null && sql != null && !"".equals(sql)) {
            db.execSQL(sql);
        }
    }

    /**
     * 插入
     */
    public static void insert(SQLiteDatabase db,ContentValues values){
        if (db != null) {
            db.insert(Constant.TABLE_NAME, null, values);
        }
    }
}
