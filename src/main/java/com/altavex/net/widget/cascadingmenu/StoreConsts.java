package com.altavex.net.widget.cascadingmenu;

/** The filter options of the list screens. */
public class StoreConsts {
    /** Reports by source: all, sent by me, received, received and unread. */
    public static final String[] mReportFilter1 = {"全部", "我发出的", "我收到的", "未读的"};
    /** Reports by type; index = report type (1 day … 4 work summary). */
    public static final String[] mReportFilter2 = {"全部", "日报", "周报", "月报", "工作总结"};
    /** Approvals by source: all, waiting for me, sent by me, dealt with by me, followed (values 0–4). */
    public static final String[] mAppraveFilter1 = {"全部", "待我审批", "我发出的", "我已审批", "我关注的"};
    /** Approvals by kind (values 0, 2, 4, 24, 25, 26). */
    public static final String[] mAppraveFilter2 = {"全部", "请假单", "差旅单", "校级领导请假单", "处级领导请假单", "通知公告"};
    /** Approvals by status: all, pending, agreed, refused, cancelled (values 0–4). */
    public static final String[] mAppraveFilter3 = {"全部", "待审批", "已同意", "不同意", "已取消"};
    /** Appointments by source: all, waiting for me, sent by me, dealt with by me, followed. */
    public static final String[] mAppointFilter1 = {"全部", "待我审批", "我发起的", "我已审批", "我关注的"};
    /** Appointments by type (type_id 0-2). */
    public static final String[] mAppointFilter2 = {"全部", "会议室", "活动场馆", "排练厅"};
    /** Appointments by status: in approval, refused, cancelled, awaiting handling, handled. */
    public static final String[] mAppointFilter3 = {"全部", "审批中", "不同意", "已取消", "待办理", "已办理"};
}
