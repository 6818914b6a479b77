/*
 * Shows a week-by-week course timetable for the logged-in user. init reads the user type and login
 * id, fills a horizontal strip with 21 week labels and sends a first request with no week number.
 * Tapping a label stores its week number and requests again. Each response is parsed with Gson;
 * the week it reports is selected and scrolled into view, and initData sorts the courses into
 * seven day columns that initWeekPanel fills with positioned text cells. The progress dialog is
 * shown before every request and dismissed in both callbacks.
 */
package com.altavex.net.activity.increase;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.activity.BaseActivity;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.bean.UserInfoStu;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.util.DialogUtil;
import com.altavex.net.util.SPUtils;
import com.altavex.net.util.ToastUtils;
import com.altavex.net.widget.HorizontalScrollViewAdapter;
import com.altavex.net.widget.McHorizontalScrollView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 教师课表
 *
 */
@ContentView(R.layout.activity_teacher_course)
public class TeacherCourseActivity extends BaseActivity {

    // 标题
    @ViewInject(R.id.tv_public_title)
    private TextView title;

    @ViewInject(R.id.layoutbase_horizon)
    private LinearLayout layoutbase_horizon;
    @ViewInject(R.id.layoutbase_vertical)
    private LinearLayout layoutbase_vertical;

//    周次水平滚动控件
    @ViewInject(R.id.id_horizontalscrollview)
    private McHorizontalScrollView mHorizontalScrollView;
    private int mCountOneScreen;
    /**
     * Width of one week label, read once in init and used to turn the reported week into a scroll
     * offset.
     */
    private int childWidth;
//    周次水平滚动控件的适配器
    HorizontalScrollViewAdapter mHSAdapter;


    //    用xml里面LinearLayout由几个控件来填充创造一个数组
    LinearLayout[] weekPanels = new LinearLayout[7];

    /**
     * One course list per weekday, index 0 for day "1" up to index 6 for day "7"; every initData
     * call replaces all seven lists.
     */
    List[] courseData = new ArrayList[7];

    Dialog dialog;

    /**
     * Sent as the week query parameter. It is empty on the first request, so that URL carries
     * week= with no value; after a tap it holds pos + 1.
     */
    String week = "";
    /**
     * Login id of either kind of user, sent as studentno or as teachercode depending on type.
     */
    String studentno = "";

    /**
     * Pixel sizes from dimens: the height of a one-period cell and the vertical and left gaps that
     * initWeekPanel uses to place cells.
     */
    int itemHeight ;
    int marTop;
    int marLeft ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // These sizes are read before init, so they are set before any response is laid out.
        itemHeight = getResources().getDimensionPixelSize(R.dimen.weekItemHeight);
        marTop = getResources().getDimensionPixelSize(R.dimen.weekItemMarTop);
        marLeft =  getResources().getDimensionPixelSize(R.dimen.weekItemMarLeft);
        init();
    }

    /**
     * 初始值操作
     */
    private void init() {
        dialog = DialogUtil.getprocessDialog(this, "请稍后...");
        title.setText("课表查询");
        // A user_type of 3 selects the student profile; any other value, including the default 0,
        // selects the teacher profile. The type field is declared further down, next to
        // getCourseData.
        type = (int) SPUtils.get(this, "user_type", 0);
        if (type == 3) {
            UserInfoStu mUserInfo = AppLoader.getInstance().getmUserInfoStu();
            studentno = mUserInfo.getLogin_id();
        } else {
            UserInfo mUserInfo = AppLoader.getInstance().getmUserInfo();
            studentno = mUserInfo.getLogin_id();
        }

        List<String> strings = new ArrayList<>();
        // Label i reads "第i周" for i from 1 to 21. The click listener maps position pos back to
        // week pos + 1.
        for (int i = 1; i <= 21; i++) {
            strings.add("第" + i + "周");
        }
        mHSAdapter = new HorizontalScrollViewAdapter(this, strings);
        mHorizontalScrollView.initDatas(mHSAdapter);
        mHorizontalScrollView.setOnItemClickListener(new McHorizontalScrollView.OnItemClickListener() {
            @Override
            public void onClick(View view, int pos) {
                week = String.valueOf((pos + 1));
                getCourseData();
            }
        });
        childWidth = mHorizontalScrollView.getChildWidth();//获取单个child的宽度
        mCountOneScreen = mHorizontalScrollView.getmCountOneScreen();
        // The first request goes out with week still empty; the response's weeks value then marks
        // the current week.
        getCourseData();
    }

    @OnClick(R.id.layout_back)
    private void onBackClick(View v) {
        finish();
    }

    private int type;

    /**
     * 请求网络数据，获取课表数据
     */
    private void getCourseData() {
        dialog.show();
        HttpUtils httpUtils = new HttpUtils();
        String url;
        if (type == 3) {
            // Both URLs hit the same endpoint and differ only in whether the login id is sent as
            // studentno or as teachercode.
            url = "http://mob.school.example/courseinfo_weekCurriculum?week=" + week + "&studentno=" + studentno;
        } else {
            url = "http://mob.school.example/courseinfo_weekCurriculum?week=" + week + "&teachercode=" + studentno;
        }
        httpUtils.send(HttpRequest.HttpMethod.GET, url, ParamUtils.getBaseRequestParams(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                try {
                    // When Parser.isSuccessfull rejects the response, the body is read as JSON and
                    // its msg text is toasted instead.
                    if (Parser.isSuccessfull(responseInfo)) {
                        Gson gson = new Gson();
                            CourseList list = gson.fromJson(responseInfo.result, CourseList.class);
//                          判断课程是否为空
                        if (list.CourseinfoView == null || list.CourseinfoView.size() == 0) {
                            list.CourseinfoView = new ArrayList<>();
                            ToastUtils.show(TeacherCourseActivity.this, "没有课程");
                        }

                        String sweek = list.weeks;
                        if (!TextUtils.isEmpty(sweek)) {
                            int week;
                            // Strips one leading zero, so "05" becomes 5 and "12" stays 12. A
                            // non-numeric value throws here, is caught below and skips initData.
                            if (sweek.startsWith("0")) {
                                week = Integer.parseInt(sweek.substring(1, sweek.length()));
                            } else {
                                week = Integer.parseInt(sweek);
                            }
                            mHorizontalScrollView.setPostionSelector(week);
                            // Label k (zero-based) starts at k * childWidth. This offset therefore
                            // puts the label for week w-2 at the left edge: with week 5 and
                            // childWidth 120 it scrolls to 240.
                            int scrollWidth =(week - 3) * childWidth;
                            mHorizontalScrollView.smoothScrollTo(scrollWidth,0);
                        }
                        initData(list.CourseinfoView);
                    } else {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        ToastUtils.show(TeacherCourseActivity.this, jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    Log.e("Msg", "课表数据解析失败", e);
                    ToastUtils.show(TeacherCourseActivity.this, "课表数据解析失败");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On network failure only the dialog is closed; the columns keep showing the last
                // loaded week.
                dialog.dismiss();
            }
        });
    }

    /**
     * 对课表数据进行适配
     * @param list
     */
    private void initData(List<Course> list) {
        List<Course> listweek1 = new ArrayList<>();
        List<Course> listweek2 = new ArrayList<>();
        List<Course> listweek3 = new ArrayList<>();
        List<Course> listweek4 = new ArrayList<>();
        List<Course> listweek5 = new ArrayList<>();
        List<Course> listweek6 = new ArrayList<>();
        List<Course> listweek7 = new ArrayList<>();

        // course.week holds the day of the week as "1" to "7". Calling equals on the literal also
        // tolerates null; courses with null or any other value are dropped.
        for (Course course : list) {
            if (("1").equals(course.week)) {
                listweek1.add(course);
            } else if (("2").equals(course.week)) {
                listweek2.add(course);
            } else if (("3").equals(course.week)) {
                listweek3.add(course);
            } else if (("4").equals(course.week)) {
                listweek4.add(course);
            } else if (("5").equals(course.week)) {
                listweek5.add(course);
            } else if (("6").equals(course.week)) {
                listweek6.add(course);
            } else if (("7").equals(course.week)) {
                listweek7.add(course);
            }
        }

        courseData[0] = listweek1;
        courseData[1] = listweek2;
        courseData[2] = listweek3;
        courseData[3] = listweek4;
        courseData[4] = listweek5;
        courseData[5] = listweek6;
        courseData[6] = listweek7;

        //数据添加到页面
        for (int i = 0; i < weekPanels.length; i++) {
            // Finds the seven day columns by adding i to layoutbase_monday, so the six following
            // day layouts must have consecutive id values.
            weekPanels[i] = (LinearLayout) this.findViewById(R.id.layoutbase_monday + i);
            // Old cells are removed before refilling, so a day with no courses ends up empty when
            // initWeekPanel returns early.
            weekPanels[i].removeAllViews();
            initWeekPanel(weekPanels[i], courseData[i]);
        }
    }

    public void initWeekPanel(LinearLayout ll, List<Course> cs) {
        //判断课表是否有数据
        if ((ll == null) || (cs == null) || (cs.size() < 1)) {
            return;
        }
        Log.i("Msg","初始化面板");
        Course pre_c = cs.get(0);
        String str = pre_c.classes;

        // classes lists the periods a course occupies, separated by commas. For "3,4", start is 3
        // and step is 2.
        String[] cs_classes = str.split(",");
        int cs_start = Integer.parseInt(cs_classes[0]);
        int cs_step = cs_classes.length;

        for (int i = 0; i < cs.size(); i++) {
            //设置课程单元的基本属性： height ，weight ，textView
            final Course c = cs.get(i);

            String str_classes = c.classes;
            String[] classes = str_classes.split(",");
            int start = Integer.parseInt(classes[0]);
            int step = classes.length;

            TextView t = new TextView(this);
                /*
                 * 1. 设置TextView 布局参数
				 */
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight * step + (step - 1) * marTop);
            if (i > 0) {
                    /*
                     * 2.说明不是第一个课表单元
                     * 设置 margin 来确定课表单元位于LinearLayout的位置
                     */
                lp.setMargins(marLeft, marTop + (start - (cs_start + cs_step)) * (itemHeight + marTop), 0, 0);
            } else {
                // The first cell is placed from the top of the column. With start 3, its margin is
                // 4 + 2 * 54 = 112, skipping periods 1 and 2.
                lp.setMargins(marLeft, marTop + (start - 1) * (itemHeight + marTop), 0, 0);
            }

            t.setLayoutParams(lp);
            t.setGravity(Gravity.CENTER);
            t.setTextSize(12);
            t.setTextColor(getResources().getColor(R.color.courseTextColor));
            t.setText(c.courseName + c.classroom);
            t.setBackground(getResources().getDrawable(R.drawable.textview_bg_blue_corner_round2));
            ll.addView(t);
            // 下一个单元的位置相对于上一个单元计算
            cs_start = start;
            cs_step = step;
        }
    }

    /**
     * Gson fills this by matching response keys to field names. Only weeks and CourseinfoView are
     * read on the screen.
     */
    public class CourseList {
        public String status;
        public String weeks;
        public String msg;
        public List<Course> CourseinfoView;
    }

    /**
     * week is the day number and classes the comma-separated periods. courseName and classroom are
     * shown joined with no separator.
     */
    public class Course {
        public String week;
        public String courseName;
        public String classroom;
        public String classes;
    }

}
