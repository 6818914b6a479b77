package com.altavex.net.adapter;

import android.content.Context;

import com.altavex.net.bean.Notice;
import com.altavex.net.util.Util;

import java.util.List;

/** The notice list's rows: title (marked while unread) and when it was published. */
public class NoticeAdapter extends TextRowAdapter<Notice> {

    public NoticeAdapter(Context context, List<Notice> list) {
        super(list, context);
    }

    @Override
    protected String title(Notice item) {
        return (item.getIs_read() == 0 ? "[未读] " : "") + item.getTitle();
    }

    @Override
    protected String sub(Notice item) {
        return Util.getTimeLine(item.getCreated_time());
    }
}
