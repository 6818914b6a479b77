/*
 * Tests a teacher's course and meeting lists. The course test arrives from the entry menu and
 * follows the started Intent. It toggles a course's open state, opens its statistics, and deletes
 * it, checking the server's tables after each step. Other tests check the edit Intent of a weekly
 * meeting, and that a failed listing leaves only the header and shows the no-data toast.
 */
package com.zalmevex.school.sign;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zalmevex.school.sign.activity.ShowSignActivity;
import com.zalmevex.school.sign.activity.SignSetingActivity;
import com.zalmevex.school.sign.myclass.MyClsssActivity;
import com.zalmevex.school.sign.mymeet.MyMeetActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MyClsssActivityTest extends SignTestBase {

    /** The row of the list (after its header) as the list shows it. */
    private static View item(ListView list, int i) {
        // Both lists have a header as row 0, so item(list, 0) is the first real entry.
        return row(list, i + 1);
    }

    @Test
    public void myCoursesFromTheEntrySwitchDeleteAndOpenStats() {
        login("T001", "王明", "2");
        ShowSignActivity entry = open(ShowSignActivity.class, null);
        ListView menu = (ListView) entry.findViewById(R.id.signMenu);
        // Menu position 0 starts MyClsssActivity.
        menu.performItemClick(null, 0, 0);
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(MyClsssActivity.class.getName(), next.getComponent().getClassName());

        MyClsssActivity a = open(MyClsssActivity.class, next);
        ListView list = (ListView) a.findViewById(R.id.listView);
        // The count includes the header, so 2 means one course row.
        waitFor(() -> count(list) == 2);
        View course = item(list, 0);
        assertEquals("数据结构 第3周、第4周 教学楼101 关闭", text(course, R.id.textView61) + " " + text(course, R.id.textView63) + " "
                + text(course, R.id.textView67) + " " + text(course, R.id.button6));

        // Toggling opens a confirmation dialog. Only after confirm() does the label flip to "开启"
        // and the server's open flag become "0".
        course.findViewById(R.id.button6).performClick();
        confirm();
        waitFor(() -> text(item(list, 0), R.id.button6).equals("开启"));
        assertEquals("0", server.find("sign_templates", "templateid", "1").getString("open"));

        item(list, 0).findViewById(R.id.button1).performClick();
        // button1 starts the next screen with the course's templateid "1".
        assertEquals("1", shadowOf(a).getNextStartedActivity().getStringExtra("templateid"));

        // After confirmation, the delete removes the template and its launches on the server. The
        // list drops to the header alone, a count of 1.
        item(list, 0).findViewById(R.id.deleteBtn).performClick();
        confirm();
        waitFor(() -> count(list) == 1);
        assertNull(server.find("sign_templates", "templateid", "1"));
        assertNull(server.find("sign_launches", "templateid", "1"));
    }

    @Test
    public void myMeetingsOpenTheEditOfAWeeklyMeeting() {
        login("T001", "王明", "2");
        MyMeetActivity a = open(MyMeetActivity.class, null);
        ListView list = (ListView) a.findViewById(R.id.listView);
        waitFor(() -> count(list) == 2);
        View meeting = item(list, 0);
        assertEquals("教研例会 例会 14:00 周三", text(meeting, R.id.textView61) + " " + text(meeting, R.id.typeValue) + " "
                + text(meeting, R.id.timeValue) + " " + text(meeting, R.id.textView65));
        // The edit button also asks for confirmation. Only then does SignSetingActivity start,
        // with the templateid and meetType extras.
        meeting.findViewById(R.id.updata).performClick();
        confirm();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(SignSetingActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("2 例会", edit.getStringExtra("templateid") + " " + edit.getStringExtra("meetType"));
    }

    @Test
    public void failedListingSaysNoData() {
        login("T001", "王明", "2");
        // With the server stopped, the listing request fails.
        server.stop();
        MyClsssActivity a = open(MyClsssActivity.class, null);
        waitForToast("暂无数据");
        // After the failure, the list holds just its header row.
        assertEquals(1, count((ListView) a.findViewById(R.id.listView)));
    }
}
