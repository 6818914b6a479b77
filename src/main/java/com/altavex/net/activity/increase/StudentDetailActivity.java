/*
 * Shows a read-only profile page for one student. The source is a StudentBean passed in through
 * the launching Intent or, when none is given, the logged-in user's UserInfoStu held by AppLoader.
 * onCreate injects the views, hides the title-bar divider, reads both sources and then calls
 * init1. init1 fills a header (avatar, name, enrollment summary) and seven label/value rows. The
 * last row is not stored data but a school-year term worked out from the current month.
 */
package com.altavex.net.activity.increase;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.activity.BaseActivity;
import com.altavex.net.bean.UserInfoStu;
import com.altavex.net.bean.increase.StudentBean;
import com.altavex.net.util.Const;
import com.altavex.net.util.Util;
import com.altavex.net.widget.CircleImage;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 个人资料二级页面
 */
@ContentView(R.layout.activity_contact_student)
public class StudentDetailActivity extends BaseActivity {

    /**
     * Divider view from the shared title bar; onCreate hides it on this page.
     */
    @ViewInject(R.id.iv_public_view)
    private View line;
    @ViewInject(R.id.head_image)
    private CircleImage head_image;
    @ViewInject(R.id.head_name)
    private TextView head_name;
    @ViewInject(R.id.head_info)
    private TextView head_info;

    /**
     * text1 to text7 hold the row labels and value1 to value7 the matching values; init1 writes
     * the labels itself, in the same order in both branches.
     */
    @ViewInject(R.id.text1)
    private TextView text1;
    @ViewInject(R.id.text2)
    private TextView text2;
    @ViewInject(R.id.text3)
    private TextView text3;
    @ViewInject(R.id.text4)
    private TextView text4;
    @ViewInject(R.id.text5)
    private TextView text5;
    @ViewInject(R.id.text6)
    private TextView text6;
    @ViewInject(R.id.text7)
    private TextView text7;
    @ViewInject(R.id.value1)
    private TextView value1;
    @ViewInject(R.id.value2)
    private TextView value2;
    @ViewInject(R.id.value3)
    private TextView value3;
    @ViewInject(R.id.value4)
    private TextView value4;
    @ViewInject(R.id.value5)
    private TextView value5;
    @ViewInject(R.id.value6)
    private TextView value6;
    @ViewInject(R.id.value7)
    private TextView value7;

    @ViewInject(R.id.tv_public_title)
    private TextView title;

    /**
     * Loads the avatar into head_image; created in onCreate before init1 uses it.
     */
    BitmapUtils mBitmapUtils;
    /**
     * Student passed in under Const.STU_INFO; when it is null, init1 takes its second branch and
     * shows info_stu instead.
     */
    StudentBean stu;
    UserInfoStu info_stu;
    String student_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run before any view access below; until then every @ViewInject field is
        // null.
        ViewUtils.inject(this);
        title.setText("个人资料");
        line.setVisibility(View.GONE);
        this.info_stu = AppLoader.getInstance().getmUserInfoStu();
        mBitmapUtils = Util.getBitmapUtils(this);
        // Read after info_stu and mBitmapUtils are set, because init1 needs mBitmapUtils in both
        // branches and info_stu in the second.
        this.stu = (StudentBean) getIntent().getSerializableExtra(Const.STU_INFO);
        init1();
    }

    // 返回
    @OnClick(R.id.back)
    private void onBackClick(View v) {
        finish();
    }

    private void init1() {
        // 查看学生
        if (stu != null) {
            mBitmapUtils.display(head_image, stu.getHead_img());
            head_name.setText(stu.getStudent_name());
            // Builds the summary from three values; for example grade G, level L and school system
            // 4 give "[G年入学    L  4年制]".
            head_info.setText("[" + stu.getGrade() + "年入学    " + stu.getTraining_level() + "  " + stu.getSchool_system() + "年制]");
            text1.setText("学号");
            text2.setText("性别");
            text3.setText("电话");
            text4.setText("院（系）部");
            text5.setText("专业");
            text6.setText("班级");
            text7.setText("学年学期");
            value1.setText(stu.getStudent_no());
            // Only 2 shows the female label; every other value, including 0, shows the male one.
            value2.setText(stu.getSex() ==2?"女":"男");
            value3.setText(
                    TextUtils.isEmpty(stu.getMobile_phone()) ? "" : stu.getMobile_phone()
            );
            value4.setText(stu.getCollege());
            value5.setText(stu.getProfession());
            value6.setText(stu.getClass_no());
            // The term comes from the current month string: its first four characters are parsed
            // as the year and its last two as the month, split into a tens digit and a units
            // digit.
            String month = Util.getCurrentMonth();
            int year = Integer.parseInt(month.substring(0, 4));
            String month_day = month.substring(month.length() - 2, month.length());
            int valuemonth_qian = Integer.parseInt(month_day.substring(0, 1));
            int valuemonth_hou = Integer.parseInt(month_day.substring(1, 2));
            // Tens digit 0 covers months 01 to 09: only 09 gives the first term of year-(year+1),
            // while 01 to 08 give the second term of (year-1)-year, so year Y with month 03 yields
            // "(Y-1)-Y" second term. A non-zero tens digit (months 10 to 12) gives the first term
            // of year-(year+1).
            if (valuemonth_qian == 0) {
                if (valuemonth_hou > 8) {
                    value7.setText(year + "-" + (year + 1) + "学年第一学期");
                } else {
                    value7.setText((year - 1) + "-" + year + "学年第二学期");
                }
            } else {
                value7.setText(year + "-" + (year + 1) + "学年第一学期");
            }
        }
        // 查看个人资料
        else {
            // Logged-in user branch: same rows as above, but the image comes from getAvatar
            // instead of getHead_img.
            mBitmapUtils.display(head_image, info_stu.getAvatar());
            head_name.setText(info_stu.getStudent_name());
            head_info.setText("[" + info_stu.getGrade() + "年入学    " + info_stu.getTraining_level() + "  " + info_stu.getSchool_system() + "年制]");
            text1.setText("学号");
            text2.setText("性别");
            text3.setText("电话");
            text4.setText("院（系）部");
            text5.setText("专业");
            text6.setText("班级");
            text7.setText("学年学期");
            value1.setText(info_stu.getStudent_no());
            // Here a sex value of 0 leaves value2 untouched, so it keeps what the layout holds; 2
            // shows the female label and any other non-zero value the male one.
            if(info_stu.getSex()!=0){
                value2.setText(info_stu.getSex()==2? "女":"男");
            }

            value3.setText(
                    TextUtils.isEmpty(info_stu.getMobile_phone()) ? ""
                            : info_stu.getMobile_phone()
            );
            value4.setText(info_stu.getCollege());
            value5.setText(info_stu.getProfession());
            value6.setText(info_stu.getClass_no());
            // Same term calculation as the first branch, so the two must be changed together.
            String month = Util.getCurrentMonth();
            int year = Integer.parseInt(month.substring(0, 4));
            String month_day = month.substring(month.length() - 2, month.length());
            int valuemonth_qian = Integer.parseInt(month_day.substring(0, 1));
            int valuemonth_hou = Integer.parseInt(month_day.substring(1, 2));
            if (valuemonth_qian == 0) {
                if (valuemonth_hou > 8) {
                    value7.setText(year + "-" + (year + 1) + "学年第一学期");
                } else {
                    value7.setText((year - 1) + "-" + year + "学年第二学期");
                }
            } else {
                value7.setText(year + "-" + (year + 1) + "学年第一学期");
            }
        }
    }
}
