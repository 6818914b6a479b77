/*
 * Draws reports as TextRowAdapter rows. The title line is a bracketed type label followed by the
 * report title, and the sub line is the author name and creation time separated by two spaces.
 */
package com.altavex.net.adapter;

import android.content.Context;

import com.altavex.net.bean.ReportBean;
import com.altavex.net.widget.cascadingmenu.StoreConsts;

import java.util.List;

public class ReportAdapter extends TextRowAdapter<ReportBean> {

    public ReportAdapter(Context context, List<ReportBean> list) {
        super(list, context);
    }

    @Override
    protected String title(ReportBean item) {
        // The type number indexes StoreConsts.mReportFilter2 directly, so it must lie inside that
        // array. For example, type 2 takes the third label and gives "[label] title".
        return "[" + StoreConsts.mReportFilter2[item.getType()] + "] " + item.getTitle();
    }

    @Override
    protected String sub(ReportBean item) {
        return item.getU_name() + "  " + item.getCreated_time();
    }
}
