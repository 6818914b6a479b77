/*
 * Checks the staff service screens with a staff user from the users table signed in and given card
 * number J0001. It covers the menu rows and what they start, a month's salary chosen in a picker
 * popup, card records loaded page by page, library loans and the week timetable. The static
 * helpers text, tap and rows are shared with StudentServicesTest. rows returns the raw adapter
 * count, so an XListView reads two more than its data.
 */
package com.altavex.net.activity.increase;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.StandInTestBase;
import com.altavex.net.activity.ContactsActivity;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.util.Const;
import com.zalmevex.school.sign.activity.ScheduleQueryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.altavex.net.activity.ContactsActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class TeacherServicesTest extends StandInTestBase {

    @Before
    public void signIn() {
        UserInfo me = JSON.toJavaObject(server.find("users", "login_id", "zhangwei"), UserInfo.class);
        me.setJszh("J0001");
        AppLoader.getInstance().setmUserInfo(me);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a menu row and returns the screen it starts. */
    static Intent tap(Activity menu, int id, Class<?> expected) {
        // Taking the next started intent also removes it from the queue, so consecutive taps each
        // see only their own.
        menu.findViewById(id).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The rows a list's adapter holds, XListView's top and bottom rows included. */
    static int rows(ListView list) {
        return list.getAdapter().getCount();
    }

    @Test
    public void menuOpensContactsTimetableAndPointsPage() {
        TeachersServiceActivity menu = open(TeachersServiceActivity.class, new Intent());
        assertEquals("教职工综合服务", text(menu, R.id.tv_public_title));
        // The teacher query row opens the general contacts screen with contacts_from set to 1.
        assertEquals(1, tap(menu, R.id.layout_teacher_query, ContactsActivity.class).getIntExtra("contacts_from", 0));
        tap(menu, R.id.layout_course_query, ScheduleQueryActivity.class);
        tap(menu, R.id.layout_salary_query, TeacherSalaryActivity.class);
        tap(menu, R.id.layout_cartoon_query, CartoonActivity.class);
        assertEquals("J0001", tap(menu, R.id.layout_books_query, BooksQueryActivity.class).getStringExtra(Const.LIBRARY_CARD));
        IntegralActivity points = open(IntegralActivity.class, tap(menu, R.id.layout_integral_query, IntegralActivity.class));
        assertEquals("http://mob.school.example/service/points!points?u.userid=zhangwei",
                shadowOf((WebView) points.findViewById(R.id.integral_web)).getLastLoadedUrl());
    }

    @Test
    public void salaryOfAChosenMonth() {
        TeacherSalaryActivity a = open(TeacherSalaryActivity.class, new Intent());
        waitFor(() -> text(a, R.id.real_amount).equals("本月工资查询没数据"));   // last month: none yet
        // The spinner opens a popup. The second child of its content view holds the year and month
        // wheels, and its first child confirms the choice. Choosing 2024 and 9 shows as "2024-09".
        a.findViewById(R.id.spinner).performClick();
        ViewGroup picker = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ViewGroup wheels = (ViewGroup) picker.getChildAt(1);
        ((NumberPicker) wheels.getChildAt(0)).setValue(2024);
        ((NumberPicker) wheels.getChildAt(1)).setValue(9);
        picker.getChildAt(0).performClick();
        assertEquals("2024-09", text(a, R.id.spinner));
        // Gross pay of 7970, the first base item 3200 and the first deduction shown with its sign,
        // -960.
        waitFor(() -> text(a, R.id.real_amount).equals("￥6260"));
        assertEquals(Arrays.asList("应发工资：7970", "￥3200", "￥-960"),
                Arrays.asList(text(a, R.id.all_amount), text(a, R.id.base1), text(a, R.id.reduce1)));
    }

    @Test
    public void cardRecordsComePageByPage() {
        // Adds 25 rows for the same user. The later counts show 27 rows in all, so the seeded data
        // has 2.
        for (int i = 0; i < 25; i++) {
            server.table("campus_card_logs").add(new JSONObject().fluentPut("userid", "zhangwei")
                    .fluentPut("xfrq", "2024-08-01").fluentPut("xflx", "浴室").fluentPut("xfje", "2.00"));
        }
        CartoonActivity a = open(CartoonActivity.class, new Intent());
        ListView list = (ListView) a.findViewById(R.id.listview);
        // The first page holds 10 records, plus the two extra rows.
        waitFor(() -> rows(list) == 10 + 2);
        assertEquals("￥86.50元", text(a, R.id.real_amount));
        for (int shown : new int[]{20, 27}) {
            ((ViewGroup) list.getAdapter().getView(rows(list) - 1, null, list)).getChildAt(0).performClick();
            waitFor(() -> rows(list) == shown + 2);
        }
        // Once all 27 records are shown, the footer's load-more child is hidden.
        assertEquals(View.GONE, ((ViewGroup) list.getAdapter().getView(rows(list) - 1, null, list)).getChildAt(0).getVisibility());
    }

    @Test
    public void libraryLoansOfTheCard() {
        BooksQueryActivity a = open(BooksQueryActivity.class, new Intent().putExtra(Const.LIBRARY_CARD, "J0001"));
        waitFor(() -> text(a, R.id.name).equals("张伟"));
        assertEquals(Arrays.asList("3次", "2本", "有效"),
                Arrays.asList(text(a, R.id.borrow_times), text(a, R.id.borrow_books), text(a, R.id.card_status)));
        ListView loans = (ListView) a.findViewById(R.id.listview);
        // The loans list counts one row, so it adds no top or bottom rows.
        assertEquals(1, rows(loans));
        View row = loans.getAdapter().getView(0, null, loans);
        assertEquals("《数据结构》《 算法导论》", ((TextView) row.findViewById(R.id.book_name)).getText().toString());
        assertEquals("30天", ((TextView) row.findViewById(R.id.borrow_days)).getText().toString());
    }

    @Test
    public void weekTimetableOpensOnThisWeekAndChangesWeek() {
        TeacherCourseActivity a = open(TeacherCourseActivity.class, new Intent());
        LinearLayout monday = (LinearLayout) a.findViewById(R.id.layoutbase_monday);
        LinearLayout wednesday = (LinearLayout) a.findViewById(R.id.layoutbase_wednesday);
        // Each day column holds one cell whose text joins the course name and the room.
        waitFor(() -> wednesday.getChildCount() == 1);
        assertEquals("算法设计教学楼203", ((TextView) wednesday.getChildAt(0)).getText().toString());
        assertEquals("数据结构教学楼101", ((TextView) monday.getChildAt(0)).getText().toString());
        // The week buttons sit in the only child of the horizontal scroll view. The screen opens
        // with index 2, the third week, selected.
        ViewGroup weeks = (ViewGroup) ((ViewGroup) a.findViewById(R.id.id_horizontalscrollview)).getChildAt(0);
        assertEquals(true, weeks.getChildAt(2).isSelected());

        weeks.getChildAt(9).performClick();   // 第10周: 算法设计 has ended
        // Choosing week 10 reloads the grid: Wednesday's course is gone, Monday keeps its course,
        // and the selection moves from index 2 to index 9.
        waitFor(() -> wednesday.getChildCount() == 0);
        assertEquals(1, monday.getChildCount());
        assertEquals(true, weeks.getChildAt(9).isSelected());
        assertEquals(false, weeks.getChildAt(2).isSelected());
    }
}
