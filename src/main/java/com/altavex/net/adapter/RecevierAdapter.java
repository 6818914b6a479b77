package com.altavex.net.adapter;

import android.content.Context;

import com.altavex.net.bean.NoticeReceiver;

import java.util.List;

/** The receivers of a notice; with a receipt asked (style 1) each row says whether they sent it. */
public class RecevierAdapter extends TextRowAdapter<NoticeReceiver> {

    private final int style;

    public RecevierAdapter(Context context, List<NoticeReceiver> list, int style) {
        super(list, context);
        this.style = style;
    }

    @Override
    protected String title(NoticeReceiver item) {
        return item.getReceiver_name();
    }

    @Override
    protected String sub(NoticeReceiver item) {
        return style != 1 ? "" : item.getConfirm_status() == 1 ? "已回执" : "未回执";
    }
}
