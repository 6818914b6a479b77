package com.altavex.net.widget.cascadingmenu;

/** The filter options of the list screens. */
public class StoreConsts {
    /** Reports by source: all, sent by me, received, received and unread. */
    public static final String[] mReportFilter1 = {"全部", "我发出的", "我收到的", "未读的"};
    /** Reports by type; index = report type (1 day … 4 work summary). */
    public static final String[] mReportFilter2 = {"全部", "日报", "周报", "月报", "工作总结"};
}
