package com.altavex.net.util;

import android.os.Environment;

import com.altavex.net.R;

public class Const {
    // Intent extra keys
    public static final String URL_STR = "url_str";
    public static final String STU_INFO = "stu_info";
    public static final String LIBRARY_CARD = "library_card";
    public static final String CHANGEPASSWORD_TYPE = "changepassword_type";
    public static final String USER_UUID = "user_uuid";
    public static final String LOGIN_OUT = "login_out";
    public static final String RELATE_LIST = "relate_list";
    public static final String ASSOCIATE_APPROVE = "associate_approve";
    public static final String APPROVE_NO = "approve_no";
    public static final String type = "type";

    /** Leader leave form types sent under {@link #type}: school level and division level. */
    public static final int xleave = 1;
    public static final int cleave = 2;

    /** Share of the header image height the approval header slides up by. */
    public static final float ANIM_PERCENTAGE = 0.5f;

    /** Attachment menu: 0 picture picker, 1 file picker, 2 file picker in {@link #FILE_DOWN}. */
    public static final String[] OPERATOR_FILE = {"选择图片", "选择文件", "已下载的文件"};
    /** Folder the app saves downloaded files and forms to. */
    public static final String FILE_DOWN = Environment.getExternalStorageDirectory().getPath() + "/hxsj/";

    /** Workbench tiles; the index is the tile id WorkSpaceFragment switches on. */
    public static final String[] table_texts = {"学校要闻", "通知公告", "行政审批", "任务督办", "工作汇报",
            "场地预约", "校园地图", "可视化签到", "教师综合服务", "学生考勤", "空闲教室", "可视化图书馆",
            "安防专题图", "设备专题图", "三维能耗", "视频监控", "我的文档", "视频会议"};
    public static final String[] descriptions = {"学校新闻动态", "查看和发布通知", "发起和处理审批",
            "任务分派与跟踪", "提交和查看汇报", "会议室、场馆预约", "校园二维地图", "考勤签到记录",
            "工资、课表、借阅查询", "学生出勤情况", "查询空闲教室", "图书馆应用", "校园安防分布",
            "校园设备分布", "校园能耗三维展示", "校园视频监控", "已下载的文档", "发起和参加视频会议"};
    public static final int[] images = {R.drawable.workbench01, R.drawable.workbench02,
            R.drawable.workbench03, R.drawable.workbench04, R.drawable.workbench05,
            R.drawable.workbench06, R.drawable.workbench07, R.drawable.workbench08,
            R.drawable.workbench09, R.drawable.workbench10, R.drawable.workbench11,
            R.drawable.workbench12, R.drawable.workbench13, R.drawable.workbench14,
            R.drawable.workbench15, R.drawable.workbench16, R.drawable.workbench17,
            R.drawable.workbench18};
}
