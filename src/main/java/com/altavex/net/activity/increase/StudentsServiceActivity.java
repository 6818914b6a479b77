/*
 * Entry menu for student services: each menu item starts one activity for schedule, score,
 * cartoon, book-loan or integral queries. Only the book-loan entry checks a precondition before
 * starting its activity: the logged-in user's info must carry a library card number.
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
import com.altavex.net.util.Const;
import com.altavex.net.util.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalmevex.school.sign.activity.ScheduleQueryActivity;

/**
 * 学生综合服务入口页面
 */
@ContentView(R.layout.activity_student_service)
public class StudentsServiceActivity extends BaseActivity {

    @ViewInject(R.id.tv_public_title)
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be injected before init sets the title.
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        title.setText("学生综合服务");
    }

    // 返回
    @OnClick(R.id.back)
    private void onBackClick(View v) {
        finish();
    }

    // 课表查询
    @OnClick(R.id.menu_course_query)
    private void onCourseQueryClick(View v) {
        // Started with no extras, like the score, cartoon and integral entries.
        Intent intent = new Intent(StudentsServiceActivity.this, ScheduleQueryActivity.class);
        startActivity(intent);
    }

    // 成绩查询
    @OnClick(R.id.menu_score_query)
    private void onScoreQueryClick(View v) {
        Intent intent = new Intent(StudentsServiceActivity.this, StudentScoreActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.menu_cartoon_query)
    private void onCartoonQueryClick(View v) {
        Intent intent = new Intent(StudentsServiceActivity.this, CartoonActivity.class);
        startActivity(intent);
    }

    // 借书查询
    @OnClick(R.id.menu_books_query)
    private void onBooksQueryClick(View v) {
        // The library card number is read from the logged-in user's info held by AppLoader; if it
        // is null or empty, the method shows a toast and returns without starting any activity.
        String libraryCard = AppLoader.getInstance().getmUserInfoStu().getJszh();
        if (TextUtils.isEmpty(libraryCard)) {
            ToastUtils.show(this, "抱歉，没有获取到您的借书证号，无法查询！");
            return;
        }
        Intent intent = new Intent();
        intent.setClass(StudentsServiceActivity.this, BooksQueryActivity.class);
        // The number is handed to BooksQueryActivity as an Intent extra under the
        // Const.LIBRARY_CARD key.
        intent.putExtra(Const.LIBRARY_CARD, libraryCard);
        startActivity(intent);
    }

    @OnClick(R.id.menu_integral_query)
    private void onIntegralQueryClick(View v) {
        Intent intent = new Intent(StudentsServiceActivity.this, IntegralActivity2.class);
        startActivity(intent);
    }
}
