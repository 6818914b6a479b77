/*
 * Stores pushed messages in one SQLite table and serves them through the ContentProvider calls,
 * and each call works on the whole table whatever the Uri asks for. Every insert, update and
 * delete notifies CONTENT_URI, and every query cursor watches that same Uri, so any open list of
 * messages reloads after a change.
 */
package com.altavex.net.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The pushed messages kept on the device: TabConst's chats table, with the user each row belongs
 * to (user_id).
 */
public class ChatProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.altavex.net.provider.Chats/" + TabConst.Chat.TABLE_NAME);

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The helper opens chat.db only when a query or write first asks for the database, not
        // here.
        helper = new SQLiteOpenHelper(getContext(), "chat.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(TabConst.Chat.CREATE_TAB);
                // user_id is added right after the table is made; with version 1 and an empty
                // onUpgrade, only a freshly created database gets this column.
                db.execSQL("ALTER TABLE " + TabConst.Chat.TABLE_NAME + " ADD COLUMN user_id TEXT");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(TabConst.Chat.TABLE_NAME, projection, selection, args, null, null,
                sortOrder == null ? TabConst.Chat.DEFAULT_SORT_ORDER : sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert gives -1 on failure, so the returned Uri then ends in -1, and
        // listeners are notified all the same.
        long id = helper.getWritableDatabase().insert(TabConst.Chat.TABLE_NAME, null, values);
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int count = helper.getWritableDatabase().update(TabConst.Chat.TABLE_NAME, values, selection, args);
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int count = helper.getWritableDatabase().delete(TabConst.Chat.TABLE_NAME, selection, args);
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
