/*
 * Drives the sign-setup screen through Robolectric as a logged-in user and checks what it stores
 * in the server's sign tables. Each test opens the screen with an isMeet extra that picks the
 * course form or the meeting form. It then fills fields through the pickers each field opens:
 * drop-down grids, search dialogs, and child screens whose result Intent is fed back with
 * receiveResult. Finally it taps the sign button and reads the saved template. pickRoom runs the
 * room search dialog down to a single hit, and template looks up the saved row by one field.
 */
package com.zalmevex.school.sign;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.zalmevex.school.sign.activity.ChoseClassActivity;
import com.zalmevex.school.sign.activity.ContactsListActivity;
import com.zalmevex.school.sign.activity.SignSetingActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignSetingActivityTest extends SignTestBase {

    /**
     * Runs before every test, so each screen opens with this user saved as the login saves it; the
     * code T001 is what the course test later expects in teachercode.
     */
    @Before
    public void teacher() {
        login("T001", "王明", "2");
    }

    private static Intent extras(boolean meet) {
        // Only isMeet is set here; open() copies these extras onto an Intent aimed at the screen,
        // so callers can chain more, as editsWeeklyMeeting adds meetType and templateid.
        return new Intent().putExtra("isMeet", meet);
    }

    /** Picks the room found by the search text in the room dialog the field opens. */
    private void pickRoom(SignSetingActivity a, String search) {
        click(a, R.id.editText5);
        // getLatestDialog returns the dialog the field click just showed, so the click has to come
        // first.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.search_editText)).setText(search);
        // Setting the text alone does not search; the search runs from the imageView tap.
        dialog.findViewById(R.id.imageView).performClick();
        ListView rooms = (ListView) dialog.findViewById(R.id.listView);
        // Row 0 is tapped only once the list holds exactly one room, so the room picked is the one
        // the search text found.
        waitFor(() -> count(rooms) == 1);
        rooms.performItemClick(null, 0, 0);
    }

    private JSONObject template(String field, String value) {
        // Reads the sign_templates row whose field equals the value, which the assertions after a
        // submit check.
        return server.find("sign_templates", field, value);
    }

    @Test
    public void launchesCourseSignIn() {
        SignSetingActivity a = open(SignSetingActivity.class, extras(false));
        click(a, R.id.editText1);
        type(a, R.id.editText1, "操作系统");
        click(a, R.id.editText2);
        // Positions 4 and 5 are picked in turn and both stay chosen: the field then reads 第5周、第6周,
        // so position 4 is week 5 and the choices are joined with 、.
        popupGrid().performItemClick(null, 4, 0);
        popupGrid().performItemClick(null, 5, 0);
        click(a, R.id.editText3);
        // Day position 2 is what the template later stores as 周二 in its week field.
        popupGrid().performItemClick(null, 2, 0);
        click(a, R.id.editText4);
        popupGrid().performItemClick(null, 2, 0);
        // Positions 2 and 3 together are stored as 第三节、第四节 in the classes field.
        popupGrid().performItemClick(null, 3, 0);
        assertEquals("第5周、第6周", text(a, R.id.editText2));

        // classes: the class picker as the field opens it, its choice handed back
        click(a, R.id.editText41);
        // Pops the Intent the field click started; opening ChoseClassActivity with it gives the
        // picker the same extras the screen passed.
        Intent started = shadowOf(a).getNextStartedActivity();
        ChoseClassActivity chose = open(ChoseClassActivity.class, started);
        ExpandableListView classes = (ExpandableListView) chose.findViewById(R.id.expandableListView);
        waitFor(() -> count(classes) == 1);
        classes.expandGroup(0);
        // In the flat list of the expanded group, row 0 is the group itself, so position 2 is its
        // second child; the tap goes to relativeLayout1 inside that row.
        row(classes, 2).findViewById(R.id.relativeLayout1).performClick();
        // The selection summary sits in the same parent as yesBtn, so it is read from there.
        assertEquals("已选择1专业1个班级", text((View) chose.findViewById(R.id.yesBtn).getParent(), R.id.textView2));
        click(chose, R.id.yesBtn);
        // Hands the picker's result Intent back under request code 2, the path the platform takes
        // when the picker finishes; the field then shows the class with a trailing 、.
        shadowOf(a).receiveResult(started, 2, shadowOf(chose).getResultIntent());
        assertEquals("软件2班、", text(a, R.id.editText41));

        // students sitting in, picked one at a time: 2024 is kept although 2024001 holds its code
        server.table("sign_people").add(new JSONObject().fluentPut("code", "2024").fluentPut("name", "赵六").fluentPut("type", "1"));
        for (String name : new String[]{"王芳", "赵六"}) {
            click(a, R.id.editText42);
            Dialog people = ShadowDialog.getLatestDialog();
            ((EditText) people.findViewById(R.id.search_editText)).setText(name);
            // People are searched from serchBtn, unlike rooms, which search from imageView.
            people.findViewById(R.id.serchBtn).performClick();
            ListView found = (ListView) people.findViewById(R.id.listView);
            waitFor(() -> count(found) == 1);
            found.performItemClick(null, 0, 0);
            // The dialog is reopened for each name and confirmed each time, so both picks have to
            // add up rather than replace each other for studentsnos to hold both codes.
            people.findViewById(R.id.yesBtn).performClick();
        }

        pickRoom(a, "102");
        click(a, R.id.signBtn);
        // Submitting finishes the screen only after the save goes through, so the test waits for
        // isFinishing before reading any table.
        waitFor(a::isFinishing);
        // Result code 1 is what the screen hands its caller after a successful launch.
        assertEquals(1, shadowOf(a).getResultCode());
        JSONObject course = template("coursename", "操作系统");
        // The six fields are joined with spaces to check them in one assertion: T001 comes from
        // the login, C102 from the class picker and R102 from the room search for 102.
        assertEquals("T001 第5周、第6周 周二 第三节、第四节 C102 R102", String.join(" ", course.getString("teachercode"),
                course.getString("weeks"), course.getString("week"), course.getString("classes"), course.getString("classcodes"),
                course.getString("roomcode")));
        assertEquals("2024001、2024", course.getString("studentsnos"));
        // Exactly two rows of sign_launches must carry the new template's id.
        assertEquals(2, server.table("sign_launches").stream().filter(l -> ((JSONObject) l).getString("templateid")
                .equals(course.getString("templateid"))).count());
    }

    @Test
    public void refusesIncompleteFormWithoutSending() {
        // Weeks, day, periods and classes are left empty while the room is set, so the refusal
        // comes from those fields.
        SignSetingActivity a = open(SignSetingActivity.class, extras(false));
        click(a, R.id.editText1);
        type(a, R.id.editText1, "操作系统");
        pickRoom(a, "101");
        click(a, R.id.signBtn);
        assertEquals("请确保信息填写完整后再提交!", toast());
        assertFalse(a.isFinishing());
        // The template table still holds its 3 existing rows, which shows nothing was sent.
        assertEquals(3, server.table("sign_templates").size());
    }

    @Test
    public void launchesMeetingWithMembers() {
        SignSetingActivity a = open(SignSetingActivity.class, extras(true));
        // In meeting mode the head field is filled from the saved login's name with no input.
        assertEquals("王明", text(a, R.id.headEdit));
        click(a, R.id.editText1);
        type(a, R.id.editText1, "期中教学检查");
        click(a, R.id.editText4);
        // Accepting the date-time dialog as offered fills the field with the current time, so only
        // its yyyy-MM-dd HH:mm shape can be checked.
        confirm();
        assertTrue(text(a, R.id.editText4).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        pickRoom(a, "会议室");

        // members: the contact picker as the grid's add cell opens it
        ((android.widget.GridView) a.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        Intent started = shadowOf(a).getNextStartedActivity();
        ContactsListActivity contacts = open(ContactsListActivity.class, started);
        ExpandableListView people = (ExpandableListView) contacts.findViewById(R.id.expandableListView1);
        // The contact list loads two groups; expanding group 0 makes flat position 2 its second
        // child, the member stored as T002.
        waitFor(() -> count(people) == 2);
        people.expandGroup(0);
        people.performItemClick(null, 2, 0);
        click(contacts, R.id.yesBtn);
        // Request code 1 carries the contact picker's result back, as request code 2 did for
        // classes.
        shadowOf(a).receiveResult(started, 1, shadowOf(contacts).getResultIntent());

        click(a, R.id.signBtn);
        waitFor(a::isFinishing);
        JSONObject meeting = template("theme", "期中教学检查");
        // A meeting made once stores loop 0 alongside its single member and room R201.
        assertEquals("T002 R201 0", meeting.getString("members") + " " + meeting.getString("roomcode") + " " + meeting.getString("loop"));
    }

    @Test
    public void editsWeeklyMeeting() {
        // meetType 例会 with templateid 2 opens the screen on an existing template for editing.
        Intent edit = extras(true).putExtra("meetType", "例会").putExtra("templateid", "2");
        SignSetingActivity a = open(SignSetingActivity.class, edit);
        // The template loads after the screen opens, so the test waits for its theme before
        // touching anything.
        waitFor(() -> text(a, R.id.editText1).equals("教研例会"));
        // In edit mode the sign button reads 确认修改 instead of its launch text.
        assertEquals("确认修改", ((Button) a.findViewById(R.id.signBtn)).getText().toString());
        assertEquals("第3周", text(a, R.id.editText2));
        click(a, R.id.editText1);
        type(a, R.id.editText1, "教研周会");
        click(a, R.id.signBtn);
        waitFor(a::isFinishing);
        JSONObject meeting = template("templateid", "2");
        // Only the theme was retyped; 周三 shows that the loaded day survives the save.
        assertEquals("教研周会 周三", meeting.getString("theme") + " " + meeting.getString("week"));
        // Members are compared as sets, so the order in the 、-joined string does not matter, only
        // that all three loaded members are kept.
        assertEquals(new HashSet<>(Arrays.asList("T001", "T002", "T003")), new HashSet<>(Arrays.asList(meeting.getString("members").split("、"))));
    }
}
