/*
 * Tests the student contacts screen and the student detail screen with a student profile built in
 * memory: the list of the profile's college, searching it, opening a found student, and the rules
 * for search input and the back button. One test signs in through StartWalk.start instead, so the
 * college there comes from a seeded student account. List counts include two adapter rows beyond
 * the students.
 */
package com.altavex.net.activity.increase;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.StandInTestBase;
import com.altavex.net.activity.HomeActivity;
import com.altavex.net.bean.UserInfoStu;
import com.altavex.net.bean.increase.StudentBean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.altavex.net.StartWalk.start;
import static com.altavex.net.activity.ContactsActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class StuContactsActivityTest extends StandInTestBase {

    /**
     * The org fields on this profile give the college the contacts screen names and lists.
     */
    @Before
    public void signInStudent() {
        UserInfoStu me = new UserInfoStu();
        me.setStudent_name("王芳");
        me.setStudent_no("2024001");
        me.setSex(2);
        me.setOrg_id("c1");
        me.setOrg_name("计算机学院");
        me.setClass_no("软件2401");
        AppLoader.getInstance().setmUserInfoStu(me);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Fills ev_search and clicks tv_search_cancel, which is the view that runs the search on this
     * screen.
     */
    private static void search(StuContactsActivity a, String text) {
        ((EditText) a.findViewById(R.id.ev_search)).setText(text);
        a.findViewById(R.id.tv_search_cancel).performClick();
    }

    @Test
    public void searchesTheCollegeAndOpensAStudent() {
        StuContactsActivity a = open(StuContactsActivity.class, new Intent());
        ListView all = (ListView) a.findViewById(R.id.listview);
        // Three students plus the list's two extra rows.
        waitFor(() -> all.getAdapter().getCount() == 3 + 2);
        assertEquals("计算机学院", text(a, R.id.org_name));

        // iv_operate switches the screen into search mode, where searchlist shows the results.
        a.findViewById(R.id.iv_operate).performClick();
        search(a, "韩");
        ListView found = (ListView) a.findViewById(R.id.searchlist);
        // One match plus two extra rows; position 1 is that match.
        waitFor(() -> found.getAdapter().getCount() == 1 + 2);
        shadowOf(found).performItemClick(1);
        StudentDetailActivity detail = open(StudentDetailActivity.class, shadowOf(a).getNextStartedActivity());
        assertEquals("韩梅梅", text(detail, R.id.head_name));
        // value1, value2 and value6 show the student number, sex and class.
        assertEquals(Arrays.asList("2024003", "女", "软件2402"),
                Arrays.asList(text(detail, R.id.value1), text(detail, R.id.value2), text(detail, R.id.value6)));
    }

    @Test
    public void theSeededStudentSeesHerCollegeAfterALogin() {
        // Signs in through the login flow with a seeded student account, then opens contacts from
        // home's onContact view.
        HomeActivity home = start("2024001", "111111", true);
        home.findViewById(R.id.onContact).performClick();
        StuContactsActivity a = open(StuContactsActivity.class, shadowOf(home).getNextStartedActivity());
        waitFor(() -> ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount() == 3 + 2);
        assertEquals("计算机学院", text(a, R.id.org_name));
    }

    @Test
    public void showsTheSignedInStudentsOwnProfile() {
        // With no extras, the detail screen shows the signed-in student, with the student number
        // labelled in text1.
        StudentDetailActivity own = open(StudentDetailActivity.class, new Intent());
        assertEquals("王芳", text(own, R.id.head_name));
        assertEquals("2024001", text(own, R.id.value1));
        assertEquals("学号", text(own, R.id.text1));
    }

    @Test
    public void searchRulesAndLeavingSearch() {
        StuContactsActivity a = open(StuContactsActivity.class, new Intent());
        waitFor(() -> ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount() == 5);
        a.findViewById(R.id.iv_operate).performClick();
        // A single space is rejected at once with a toast, so text made only of whitespace counts
        // as empty.
        search(a, " ");
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        search(a, "周杰");   // a student of another college
        waitForToast("没有搜索到相关联系人");
        // Back while searching leaves search mode instead of finishing the screen: the search list
        // hides and the main layout shows again.
        a.findViewById(R.id.iv_public_back).performClick();
        assertFalse(a.isFinishing());
        assertEquals(View.GONE, a.findViewById(R.id.searchlist).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.middle).getVisibility());
    }
}
