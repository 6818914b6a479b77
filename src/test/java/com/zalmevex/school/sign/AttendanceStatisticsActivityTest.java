/*
 * Robolectric tests drive the attendance statistics screen as a logged-in teacher, against the
 * fake server that SignTestBase exposes as `server`. The course and meeting tests open a census
 * listing, wait for its rows, then click a row and open the Intent that click started, so the
 * statistics screen receives the listing's extras. The third test opens the statistics screen
 * directly with a launchid and the isMeet flag. Each test checks the five count labels, the list
 * of people to retro-sign, and the rows the server holds after a retro-sign is accepted or
 * refused.
 */
package com.zalmevex.school.sign;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zalmevex.school.sign.myclass.CensusClassActivity;
import com.zalmevex.school.sign.mymeet.CensusMeetsActivity;
import com.zalmevex.school.sign.rule.AttendanceStatisticsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AttendanceStatisticsActivityTest extends SignTestBase {

    @Before
    public void teacher() {
        login("T001", "王明", "2");
    }

    /**
     * Joins the five count labels with no separator, in the order tv_should_be, shi_dao_people,
     * dao_people, chi_dao_people, wei_dao_people. An expected value such as "3人2人1人1人1人" is
     * therefore read label by label in that order.
     */
    private static String counts(AttendanceStatisticsActivity a) {
        return text(a, R.id.tv_should_be) + text(a, R.id.shi_dao_people) + text(a, R.id.dao_people) + text(a, R.id.chi_dao_people)
                + text(a, R.id.wei_dao_people);
    }

    @Test
    public void courseStatsToDetailAndRetroSign() {
        CensusClassActivity stats = open(CensusClassActivity.class, new Intent().putExtra("templateid", "1"));
        ListView sessions = (ListView) stats.findViewById(R.id.listView);
        // The listing fills in after the server replies, so the test waits for both session rows
        // before reading row 0.
        waitFor(() -> count(sessions) == 2);
        View first = row(sessions, 0);
        assertEquals("第3周 3 2 1", text(first, R.id.valueText1) + " " + text(first, R.id.valueText4) + " "
                + text(first, R.id.valueText5) + " " + text(first, R.id.valueText6));
        sessions.performItemClick(first, 0, 0);
        // getNextStartedActivity returns the Intent the row click started, and opening that Intent
        // hands the listing's extras to the statistics screen.
        Intent next = shadowOf(stats).getNextStartedActivity();

        AttendanceStatisticsActivity a = open(AttendanceStatisticsActivity.class, next);
        // The labels stay unfilled until the reply arrives, so the first label reaching "3人" marks
        // that the screen has loaded.
        waitFor(() -> text(a, R.id.tv_should_be).equals("3人"));
        assertEquals("3人2人1人1人1人", counts(a));
        ListView absent = (ListView) a.findViewById(R.id.bu_qian_list);
        assertEquals("王五", text(row(absent, 0), R.id.tv_name));

        row(absent, 0).findViewById(R.id.btn_qian_dao).performClick();
        Dialog retro = ShadowDialog.getLatestDialog();
        // btn2 is pressed with no radio button checked, which only toasts. The same dialog stays
        // open and is used again below.
        retro.findViewById(R.id.btn2).performClick();
        assertEquals("请选择一项补签方式", toast());
        retro.findViewById(R.id.myRadioButton1).performClick();
        retro.findViewById(R.id.btn2).performClick();
        // The retro-sign moves the counts from "3人2人1人1人1人" to "3人3人2人1人0人". The second and third
        // labels rise by one, the fourth is unchanged and the last drops from 1 to 0.
        waitFor(() -> counts(a).equals("3人3人2人1人0人"));
        assertEquals("补签成功", toast());
        // The server's record for S003 now holds status "2" and retro "1".
        assertEquals("2 1", server.find("sign_records", "usercode", "S003").getString("status") + " "
                + server.find("sign_records", "usercode", "S003").getString("retro"));
        // The retro-signed person was the only row in the list, so the list is now empty.
        assertEquals(0, count(absent));
    }

    @Test
    public void meetingStatsShowMembersNotThere() {
        CensusMeetsActivity stats = open(CensusMeetsActivity.class, new Intent().putExtra("templateid", "2"));
        ListView sessions = (ListView) stats.findViewById(R.id.listView);
        waitFor(() -> count(sessions) == 1);
        // The meeting row joins its week and weekday in valueText2 with its time and room in
        // valueText3.
        assertEquals("第3周周三 14:00 行政楼会议室", text(row(sessions, 0), R.id.valueText2) + " " + text(row(sessions, 0), R.id.valueText3));
        sessions.performItemClick(row(sessions, 0), 0, 0);
        AttendanceStatisticsActivity a = open(AttendanceStatisticsActivity.class, shadowOf(stats).getNextStartedActivity());
        waitFor(() -> count((ListView) a.findViewById(R.id.bu_qian_list)) == 2);
        // For this meeting, two people are in the absentee list and the last label reads "2人".
        assertEquals("3人1人1人0人2人", counts(a));
        View absent = row((ListView) a.findViewById(R.id.bu_qian_list), 1);
        assertEquals("赵强", text(absent, R.id.tv_name));
        // The second absentee row hides its callBtn.
        assertEquals(View.GONE, absent.findViewById(R.id.callBtn).getVisibility());
    }

    @Test
    public void retroSignOfSomeoneNotExpectedIsRefused() {
        // Passes launchid and isMeet itself, the same extras a census row click would put on the
        // Intent.
        AttendanceStatisticsActivity a = open(AttendanceStatisticsActivity.class,
                new Intent().putExtra("launchid", "21").putExtra("isMeet", true));
        waitFor(() -> count((ListView) a.findViewById(R.id.bu_qian_list)) == 2);
        // The template's members change only after the list has loaded with two rows. The list
        // still offers the second absentee, but the server's check at submit time sees the new
        // member list.
        server.find("sign_templates", "templateid", "2").put("members", "T001、T002");
        row((ListView) a.findViewById(R.id.bu_qian_list), 1).findViewById(R.id.btn_qian_dao).performClick();
        Dialog retro = ShadowDialog.getLatestDialog();
        retro.findViewById(R.id.myRadioButton2).performClick();
        retro.findViewById(R.id.btn2).performClick();
        waitForToast("补签失败");
        // Exactly one record mentions "21" both before and after, so the refused retro-sign wrote
        // nothing.
        assertEquals(1, server.table("sign_records").stream().filter(r -> r.toString().contains("\"21\"")).count());
    }
}
