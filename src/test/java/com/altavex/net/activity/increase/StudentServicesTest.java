/*
 * Checks the student service screens with a student from the students table signed in and
 * user_type 3 stored in shared preferences. It covers the menu and the screen each row starts, the
 * points page address, the card balance and records, library loans, scores that unfold under their
 * term, and the timetable. It reuses text, tap and rows from TeacherServicesTest, so menus are
 * checked the same way for both roles.
 */
package com.altavex.net.activity.increase;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.StandInTestBase;
import com.altavex.net.bean.UserInfoStu;
import com.altavex.net.util.Const;
import com.altavex.net.util.SPUtils;
import com.zalmevex.school.sign.activity.ScheduleQueryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.altavex.net.StartWalk.start;
import static com.altavex.net.StartWalk.tile;
import static com.altavex.net.activity.ContactsActivityTest.open;
import static com.altavex.net.activity.increase.TeacherServicesTest.rows;
import static com.altavex.net.activity.increase.TeacherServicesTest.tap;
import static com.altavex.net.activity.increase.TeacherServicesTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StudentServicesTest extends StandInTestBase {

    @Before
    public void signIn() {
        // user_type 3 is stored before any screen opens, so the screens find it when they start.
        SPUtils.put(RuntimeEnvironment.getApplication(), "user_type", 3);
        UserInfoStu me = JSON.toJavaObject(server.find("students", "login_id", "2024001"), UserInfoStu.class);
        // The books row passes on this card number J0001, while the seeded account used by the
        // login test has J0002.
        me.setJszh("J0001");
        AppLoader.getInstance().setmUserInfoStu(me);
    }

    @Test
    public void menuOpensEachServiceWithTheStudentsOwnData() {
        StudentsServiceActivity menu = open(StudentsServiceActivity.class, new Intent());
        assertEquals("学生综合服务", text(menu, R.id.tv_public_title));
        tap(menu, R.id.menu_course_query, ScheduleQueryActivity.class);
        tap(menu, R.id.menu_score_query, StudentScoreActivity.class);
        assertEquals("J0001", tap(menu, R.id.menu_books_query, BooksQueryActivity.class).getStringExtra(Const.LIBRARY_CARD));
        IntegralActivity2 points = open(IntegralActivity2.class, tap(menu, R.id.menu_integral_query, IntegralActivity2.class));
        // The points page loads an address ending in the signed-in student's login id.
        assertEquals("http://mob.school.example/service/points!points?u.userid=2024001",
                shadowOf((WebView) points.findViewById(R.id.integral_web)).getLastLoadedUrl());
        CartoonActivity card = open(CartoonActivity.class, tap(menu, R.id.menu_cartoon_query, CartoonActivity.class));
        // The balance text, then one record plus the two extra rows.
        waitFor(() -> text(card, R.id.real_amount).equals("￥35.20元"));
        assertEquals(1 + 2, rows((ListView) card.findViewById(R.id.listview)));
    }

    @Test
    public void theSeededStudentsLibraryCardAndLoans() {
        // After a real login, the menu intent comes from home's tile with this title.
        StudentsServiceActivity menu = open(StudentsServiceActivity.class, tile(start("2024001", "111111", true), "学生综合服务"));
        BooksQueryActivity books = open(BooksQueryActivity.class, tap(menu, R.id.menu_books_query, BooksQueryActivity.class));
        // The card shows J0002 rather than the J0001 set before the test, so this screen follows
        // the logged-in account.
        waitFor(() -> text(books, R.id.card_no).equals("J0002"));
        assertEquals(Arrays.asList("王芳", "1本"), Arrays.asList(text(books, R.id.name), text(books, R.id.borrow_books)));
    }

    @Test
    public void scoresOfASemesterOpenUnderIt() {
        StudentScoreActivity a = open(StudentScoreActivity.class, new Intent());
        ListView terms = (ListView) a.findViewById(R.id.listview);
        // The adapter holds just the two terms, with no top or bottom rows.
        waitFor(() -> rows(terms) == 2);
        View latest = terms.getAdapter().getView(0, null, terms);
        // Row 0 is the most recent term, so terms are listed newest first.
        assertEquals("2024年-2025年第2学期", ((TextView) latest.findViewById(R.id.term)).getText().toString());

        // Position 1 here is the older term, because this list has no top row.
        shadowOf(terms).performItemClick(1);
        // The scores arrive after the tap, so the wait rebuilds row 1 until its inner list has an
        // adapter.
        waitFor(() -> ((ListView) terms.getAdapter().getView(1, null, terms).findViewById(R.id.noScroolListiew)).getAdapter() != null);
        View first = terms.getAdapter().getView(1, null, terms);
        ListView scores = (ListView) first.findViewById(R.id.noScroolListiew);
        assertEquals(View.VISIBLE, scores.getVisibility());
        View row = scores.getAdapter().getView(0, null, scores);
        assertEquals(Arrays.asList("高等数学", "92"), Arrays.asList(((TextView) row.findViewById(R.id.course_name)).getText().toString(),
                ((TextView) row.findViewById(R.id.score)).getText().toString()));
        assertEquals(2, scores.getAdapter().getCount());

        shadowOf(terms).performItemClick(1);   // folds it again
        // The row is rebuilt through getView, so the visibility reflects the fold state the
        // adapter keeps.
        assertEquals(View.GONE, terms.getAdapter().getView(1, null, terms).findViewById(R.id.noScroolListiew).getVisibility());
    }

    @Test
    public void timetableByStudentNumberAndNoScoresYet() {
        TeacherCourseActivity a = open(TeacherCourseActivity.class, new Intent());
        // For a student the timetable is found by student number, with one course on Wednesday and
        // one on Monday.
        waitFor(() -> ((ViewGroup) a.findViewById(R.id.layoutbase_wednesday)).getChildCount() == 1);
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.layoutbase_monday)).getChildCount());

        // With campus_scores cleared, the score screen has nothing to list.
        server.table("campus_scores").clear();
        open(StudentScoreActivity.class, new Intent());
        waitForToast("没有数据");
    }
}
