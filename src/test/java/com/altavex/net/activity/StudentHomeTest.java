/*
 * Signs in a student from the server's students table, set to college c1, and opens home in role
 * 1. It finds the grid of the student main fragment and checks its eight tile titles. It then taps
 * each tile in turn, checking which screen it starts and the extras it passes. Finally it opens
 * the contacts and services screens from the intents those tiles produced.
 */
package com.altavex.net.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.StandInTestBase;
import com.altavex.net.activity.increase.FreeClassroomActivity;
import com.altavex.net.activity.increase.Map2dActivity;
import com.altavex.net.activity.increase.StuContactsActivity;
import com.altavex.net.activity.increase.StudentAttendActivity;
import com.altavex.net.activity.increase.StudentsServiceActivity;
import com.altavex.net.bean.UserInfoStu;
import com.altavex.net.bean.WorkSpace;
import com.altavex.net.frament.stu.StuMainFragment;
import com.altavex.net.util.Const;
import com.zalmevex.school.sign.activity.ShowSignActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.altavex.net.activity.ContactsActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The students' home tab: its fixed tiles, each opening its screen, among them contacts and services. */
public class StudentHomeTest extends StandInTestBase {

    @Test
    public void eachTileOpensItsScreen() {
        UserInfoStu me = JSON.toJavaObject(server.find("students", "login_id", "2024001"), UserInfoStu.class);
        // The college id decides which contacts the contacts screen loads.
        me.setOrg_id("c1");
        AppLoader.getInstance().setmUserInfoStu(me);
        HomeActivity home = open(HomeActivity.class, new Intent().putExtra("user_role", 1));
        GridView grid = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof StuMainFragment) {
                grid = (GridView) f.getView().findViewById(R.id.gridview);
            }
        }
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((WorkSpace) grid.getAdapter().getItem(i)).getTitile());
        }
        assertEquals(Arrays.asList("学校要闻", "校园地图", "通讯录", "可视化签到", "学生综合服务", "学生蹭课", "空闲教室", "可视化图书馆"), titles);
        // The last tile has no screen class: it starts an intent without a component, checked by
        // its data below.
        Class<?>[] screens = {NoticeActivityHtml.class, Map2dActivity.class, StuContactsActivity.class, ShowSignActivity.class,
                StudentsServiceActivity.class, StudentAttendActivity.class, FreeClassroomActivity.class, null};
        List<Intent> opened = new ArrayList<>();
        for (int i = 0; i < screens.length; i++) {
            grid.performItemClick(null, i, i);
            opened.add(shadowOf(home).getNextStartedActivity());
            // An intent without a component is compared as null against the null entry.
            assertEquals(screens[i] == null ? null : screens[i].getName(),
                    opened.get(i).getComponent() == null ? null : opened.get(i).getComponent().getClassName());
        }
        // The news tile passes the url_1 resource string under URL_STR.
        assertEquals(home.getString(R.string.url_1), opened.get(0).getStringExtra(Const.URL_STR));
        assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.zalmevex.huanghuailibrary", opened.get(7).getDataString());

        // contacts list the student's college; services show the students' menu
        StuContactsActivity contacts = open(StuContactsActivity.class, opened.get(2));
        // The contacts list fills asynchronously, so this polls until the row count is reached.
        waitFor(() -> ((ListView) contacts.findViewById(R.id.listview)).getAdapter().getCount() == 3 + 2);
        StudentsServiceActivity services = open(StudentsServiceActivity.class, opened.get(4));
        // The services screen shows the student services title.
        assertEquals("学生综合服务", NewApprovalTestBase.text(services, R.id.tv_public_title));
    }
}
