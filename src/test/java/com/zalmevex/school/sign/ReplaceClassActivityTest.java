/*
 * Tests substituting a teacher for a session and moving a session to another weekday. Both screens
 * list the two sessions of course "1", and pickSecondSession selects row 1 and presses the proceed
 * button. The substitute test picks a teacher through a search dialog, whose pick is reset by each
 * new search. The reschedule test changes the weekday through a popup grid. Both end when the
 * activity finishes, and the server's launches are then checked.
 */
package com.zalmevex.school.sign;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zalmevex.school.sign.replaceclass.ChageClassActivity;
import com.zalmevex.school.sign.replaceclass.ReplaceClassActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ReplaceClassActivityTest extends SignTestBase {
    /**
     * Each test runs on a fresh instance, so this Intent is not shared between tests.
     */
    private final Intent course = new Intent().putExtra("templateid", "1");

    @Before
    public void teacher() {
        login("T001", "王明", "2");
    }

    /** Picks the second session of the course and goes on. */
    private static void pickSecondSession(android.app.Activity a) {
        ListView sessions = (ListView) a.findViewById(R.id.listView);
        waitFor(() -> count(sessions) == 2);
        // The item click marks row 1 as picked, and the button then moves on. The first test
        // checks that pressing the button before a pick only toasts.
        sessions.performItemClick(row(sessions, 1), 1, 0);
        click(a, R.id.button);
    }

    @Test
    public void substituteTeacherForASession() {
        ReplaceClassActivity a = open(ReplaceClassActivity.class, course);
        click(a, R.id.button);
        assertEquals("请选择一项代课课程", toast());
        pickSecondSession(a);

        click(a, R.id.editText);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView teachers = (ListView) dialog.findViewById(R.id.listView);
        ((EditText) dialog.findViewById(R.id.search_editText)).setText("王");
        dialog.findViewById(R.id.serchBtn).performClick();
        // Searching "王" gives one teacher, who is picked before the list is searched again.
        waitFor(() -> count(teachers) == 1);
        teachers.performItemClick(row(teachers, 0), 0, 0);
        // a new search drops the pick made in the old list
        ((EditText) dialog.findViewById(R.id.search_editText)).setText("李");
        dialog.findViewById(R.id.serchBtn).performClick();
        waitFor(() -> text(row(teachers, 0), R.id.textView).equals("李华"));
        dialog.findViewById(R.id.yesBtn).performClick();
        // The new search cleared the pick, so confirming now only toasts and leaves the dialog
        // open.
        assertEquals("请您选择一位代课老师", toast());
        // Picking the row from the new list makes the next confirm close the dialog and fill
        // editText.
        teachers.performItemClick(row(teachers, 0), 0, 0);
        dialog.findViewById(R.id.yesBtn).performClick();
        assertEquals("李华", text(a, R.id.editText));

        click(a, R.id.button2);
        waitFor(a::isFinishing);
        // The screen finishes with result code 1. Only launch 12, the second session, gets
        // teachercode T002, while launch 11 keeps T001.
        assertEquals(1, shadowOf(a).getResultCode());
        assertEquals("T002", server.find("sign_launches", "launchid", "12").getString("teachercode"));
        assertEquals("T001", server.find("sign_launches", "launchid", "11").getString("teachercode"));
    }

    @Test
    public void rescheduleASessionToAnotherWeekday() {
        ChageClassActivity a = open(ChageClassActivity.class, course);
        pickSecondSession(a);
        // The details fill in after the reply, with editText1 showing the course name.
        waitFor(() -> text(a, R.id.editText1).equals("数据结构"));
        assertEquals("第4周 周一 第一节、第二节 教学楼101 软件1班 王五", String.join(" ", text(a, R.id.editText2), text(a, R.id.editText3),
                text(a, R.id.editText4), text(a, R.id.editText5), text(a, R.id.editText41), text(a, R.id.editText42)));
        click(a, R.id.editText3);
        // The grid is clicked at positions 1 and then 3, and the field reads "周三" after both
        // clicks.
        popupGrid().performItemClick(null, 1, 0);
        popupGrid().performItemClick(null, 3, 0);
        // Runs the posted UI work so that the field shows the pick before it is read.
        idle();
        assertEquals("周三", text(a, R.id.editText3));
        click(a, R.id.signBtn);
        waitFor(a::isFinishing);
        // The screen showed the room name, but the server stores its code R101 in roomcode, along
        // with the new week and classes.
        assertEquals("周三 第一节、第二节 R101", server.find("sign_launches", "launchid", "12").getString("week") + " "
                + server.find("sign_launches", "launchid", "12").getString("classes") + " "
                + server.find("sign_launches", "launchid", "12").getString("roomcode"));
    }
}
