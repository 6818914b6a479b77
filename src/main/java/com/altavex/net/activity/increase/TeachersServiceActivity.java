/*
 * Serves as a menu screen for staff services, where each tapped row starts another activity. The
 * contacts entry passes 1 under contacts_from. The books entry first reads the teacher profile's
 * library card number; it passes the number along, or shows a toast and stays put when the number
 * is empty.
 */
package com.altavex.net.activity.increase;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.activity.BaseActivity;
import com.altavex.net.activity.ContactsActivity;
import com.altavex.net.util.Const;
import com.altavex.net.util.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalmevex.school.sign.activity.ScheduleQueryActivity;

/**
 * 教师服务业务，主要是为老师提供相关的业务
 */
@ContentView(R.layout.activity_teachers_service)
public class TeachersServiceActivity extends BaseActivity {

    // 标题
    @ViewInject(R.id.tv_public_title)
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        init();
    }

    /**
     * 初始化操作
     */
    private void init() {
        title.setText("教职工综合服务");
    }

    @OnClick(R.id.layout_back)
    private void onBackClick(View v) {
        finish();
    }

    /**
     * 点击教师查询，进入教师通讯录
     */
    @OnClick(R.id.layout_teacher_query)
    private void onTeacherQueryClick(View v) {
        Intent intent = new Intent(this, ContactsActivity.class);
        intent.putExtra("contacts_from",1);
        startActivity(intent);
    }

    /**
     * 点击课程查询，进入课程表查询界面
     */
    @OnClick(R.id.layout_course_query)
    private void onCourseQueryClick(View v) {
        Intent intent = new Intent(this, ScheduleQueryActivity.class);
        startActivity(intent);
    }

    /**
     * 点击工资查询，进入工资查询界面
     */
    @OnClick(R.id.layout_salary_query)
    private void onSalaryQueryClick(View v) {
        Intent intent = new Intent(this, TeacherSalaryActivity.class);
        startActivity(intent);
    }

    /**
     * 跳转到卡通查询界面
     */
    @OnClick(R.id.layout_cartoon_query)
    private void onCartoonQueryClick(View v) {
        Intent intent = new Intent(this, CartoonActivity.class);
        startActivity(intent);
    }

    /**
     * 跳转到图书查询界面，需要借书证号
     */
    @OnClick(R.id.layout_books_query)
    private void onBooksQueryClick(View v) {

        // The number comes from the teacher profile. A null or empty value blocks navigation and
        // only shows a toast.
        String libraryCard = AppLoader.getInstance().getmUserInfo().getJszh();
        if (TextUtils.isEmpty(libraryCard)) {
            ToastUtils.show(this, "抱歉，没有获取到您的借书证号，无法查询！");
        } else {
            Intent intent = new Intent();
            intent.setClass(this, BooksQueryActivity.class);
            // The card number travels under Const.LIBRARY_CARD for the books screen.
            intent.putExtra(Const.LIBRARY_CARD, libraryCard);
            startActivity(intent);
        }
    }

    /**
     * 跳转到积分查询界面
     */
    @OnClick(R.id.layout_integral_query)
    private void onIntegralQueryClick(View v) {
        Intent intent = new Intent(this, IntegralActivity.class);
        startActivity(intent);
    }
}
