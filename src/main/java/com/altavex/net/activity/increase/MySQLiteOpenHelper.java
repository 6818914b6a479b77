/*
 * Opens the search-history database under the name and version held in Constant, and on first
 * creation makes its one table of a numbered key and a keyword.
 */
package com.altavex.net.activity.increase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The search-history database: one table of keywords, numbered in the order they were added.
 */
public class MySQLiteOpenHelper extends SQLiteOpenHelper {

    public MySQLiteOpenHelper(Context context) {
        super(context, Constant.DATABASE_NAME, null, Constant.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // An Integer primary key column stands for SQLite's row id, so an insert that leaves the
        // number out gets the next free one.
        db.execSQL("create table " + Constant.TABLE_NAME + "(" + Constant.NUMBER
                + " Integer primary key, " + Constant.KEYWORDS + " varchar(100))");
    }

    /**
     * A version bump calls this and changes nothing, so the table keeps its old shape.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
