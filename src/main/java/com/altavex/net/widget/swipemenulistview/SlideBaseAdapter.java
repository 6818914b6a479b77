package com.altavex.net.widget.swipemenulistview;

import android.app.Activity;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

/**
 * An adapter over a cursor of the chats table whose rows SlideListView slides: each row is a front
 * view over its back views (the right one shown by sliding left, the left one by sliding right).
 */
public abstract class SlideBaseAdapter extends BaseAdapter {

    /** The chats columns the rows read. */
    protected static final String[] FROM = {"_id", "jid", "message", "read", "type", "date"};

    private final Activity context;
    private Cursor cursor;

    public SlideBaseAdapter(Activity context) {
        this.context = context;
    }

    public Cursor getCursor() {
        return cursor;
    }

    /** Shows the new cursor's rows and closes the old cursor. */
    public void changeCursor(Cursor newCursor) {
        if (cursor != null && cursor != newCursor) {
            cursor.close();
        }
        cursor = newCursor;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return cursor.moveToPosition(position) ? cursor.getLong(0) : position;
    }

    /** A new row: its back views under its front view (the last child). */
    protected View createConvertView(int position) {
        FrameLayout row = new FrameLayout(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        int[] backs = {getLeftBackViewId(position), getRightBackViewId(position)};
        for (int i = 0; i < backs.length; i++) {
            if (backs[i] != 0) {
                View back = inflater.inflate(backs[i], row, false);
                ((FrameLayout.LayoutParams) back.getLayoutParams()).gravity = i == 0 ? Gravity.LEFT : Gravity.RIGHT;
                row.addView(back);
            }
        }
        row.addView(inflater.inflate(getFrontViewId(position), row, false));
        return row;
    }

    public abstract int getFrontViewId(int position);

    /** 0 for no left back view. */
    public abstract int getLeftBackViewId(int position);

    /** 0 for no right back view. */
    public abstract int getRightBackViewId(int position);
}
