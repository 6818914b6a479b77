/*
 * Checks what the campus service screens show when a request returns nothing or fails: a toast, a
 * hidden amount, or no started screen. A staff user without card, wage or course rows is signed in
 * first. me is kept as a field so a test can change its login id after sign-in and so reach the
 * server's unknown-user and failure answers.
 */
package com.altavex.net.activity.increase;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.StandInTestBase;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.util.Const;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.altavex.net.activity.ContactsActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CampusServiceRulesTest extends StandInTestBase {

    private UserInfo me;

    @Before
    public void signIn() {
        me = JSON.toJavaObject(server.find("users", "login_id", "lina"), UserInfo.class);   // no card, wages or courses
        AppLoader.getInstance().setmUserInfo(me);
    }

    @Test
    public void servicesWithNoRowsShowTheirEmptyState() {
        CartoonActivity card = open(CartoonActivity.class, new Intent());
        waitForToast("没有数据");
        assertEquals(View.INVISIBLE, card.findViewById(R.id.real_amount).getVisibility());

        open(TeacherCourseActivity.class, new Intent());
        waitForToast("没有课程");

        TeachersServiceActivity menu = open(TeachersServiceActivity.class, new Intent());
        // Without a library card number, the books row refuses with a toast and starts no screen.
        menu.findViewById(R.id.layout_books_query).performClick();
        assertEquals("抱歉，没有获取到您的借书证号，无法查询！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void failedRequestsShowTheCodesMessage() {
        // The login id is changed on the signed-in object, so the timetable request asks for a
        // user the server has no timetable for.
        me.setLogin_id("nobody");
        open(TeacherCourseActivity.class, new Intent());
        waitForToast("没有该用户的课表");

        open(BooksQueryActivity.class, new Intent().putExtra(Const.LIBRARY_CARD, "J9999"));
        waitForToast("请求失败");

        // The handler for the card log path throws, and the card screen then shows the 500 status
        // text it receives.
        server.on("mob.campus.example/yhEcardLogInterface", req -> {
            throw new IllegalStateException("card service down");
        });
        open(CartoonActivity.class, new Intent());
        waitForToast("500 Internal Server Error");
    }
}
