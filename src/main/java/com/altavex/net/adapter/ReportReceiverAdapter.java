/*
 * Lists a report's receivers as TextRowAdapter rows, with the receiver name on top and a read or
 * unread mark below it.
 */
package com.altavex.net.adapter;

import android.content.Context;

import com.altavex.net.bean.ReportRecevier;

import java.util.List;

public class ReportReceiverAdapter extends TextRowAdapter<ReportRecevier> {

    public ReportReceiverAdapter(List<ReportRecevier> list, Context context) {
        super(list, context);
    }

    @Override
    protected String title(ReportRecevier item) {
        return item.getReceiver_name();
    }

    @Override
    protected String sub(ReportRecevier item) {
        // Only is_read equal to 1 shows the read label; 0 and every other value show the unread
        // label.
        return item.getIs_read() == 1 ? "已读" : "未读";
    }
}
