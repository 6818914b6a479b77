/*
 * Tests the leader leave form in both of its variants, chosen by the Const.type extra: school
 * level (Const.xleave) and division level (Const.cleave). fillCommon sets the fields both variants
 * share: start and end time through pickTime, the kind from a popup list, the reason and the time
 * clerk. Each test then picks that variant's approvers, sends through the confirm popup and reads
 * the last stored approval to check its type, approver order and nested form. Other tests cover
 * the required-field and time-order refusals, and a stopped server, which leaves the form open
 * with nothing stored.
 */
package com.altavex.net.activity;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.altavex.net.R;
import com.altavex.net.util.Const;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.altavex.net.activity.ContactsActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Helpers such as pickTime, popup and lastApproval come from NewApprovalTestBase.
 */
public class NewLeaderLeaveActivityTest extends NewApprovalTestBase {

    /** Fills the hours, the kind (因公), the reason and the clerk, as both forms ask. */
    private void fillCommon(NewLeaderLeaveActivity leave) {
        // The start time must be set before the end; tapping the end row first only gives a toast.
        leave.findViewById(R.id.rl_starttime).performClick();
        pickTime(2024, 6, 3, 8);
        leave.findViewById(R.id.rl_endtime).performClick();
        pickTime(2024, 6, 4, 17);
        // Row 0 of the kind list is stored as leave_type "1".
        leave.findViewById(R.id.rl_type).performClick();
        ListView kinds = (ListView) popup().getContentView().findViewById(R.id.listview);
        kinds.performItemClick(kinds.getAdapter().getView(0, null, kinds), 0, 0);
        type(leave, R.id.et_newLeaderLeave_content, "出席会议");
        // The clerk picked here is stored as the form's sign_leader.
        leave.findViewById(R.id.rl_time_clerk).performClick();
        answer(leave, contacts("u1006"));
    }

    @Test
    public void schoolLevelLeaveGoesToThePresidentThenThePartySecretary() {
        // The type extra decides the title and which approver rows the form needs.
        NewLeaderLeaveActivity leave = open(NewLeaderLeaveActivity.class, new Intent().putExtra(Const.type, Const.xleave));
        assertEquals("校级领导请假单", text(leave, R.id.tv_public_title));
        fillCommon(leave);
        // pickTime(2024, 6, 3, 8) shows as 2024-06-03 08:00:00, with the seconds always 00.
        assertEquals("2024-06-03 08:00:00", text(leave, R.id.tv_starttime));
        assertEquals("因公", text(leave, R.id.tv_xstype));
        leave.findViewById(R.id.rl_president).performClick();
        answer(leave, contacts("u1004"));
        leave.findViewById(R.id.rl_party_secretary).performClick();
        answer(leave, contacts("u1005"));
        leave.findViewById(R.id.tv_sure).performClick();
        confirmPopup();
        waitForToast("提交成功");
        assertTrue(leave.isFinishing());

        JSONObject stored = lastApproval();
        // A school-level leave is stored with audit_type_id 24, and a division-level leave with
        // 25.
        assertEquals("24", stored.getString("audit_type_id"));
        // Approvers keep the order they are chosen in: the president first, then the party
        // secretary.
        assertEquals(Arrays.asList("u1004", "u1005"), Arrays.asList(stored.getJSONArray("audit_person_list").getJSONObject(0).getString("executer_id"),
                stored.getJSONArray("audit_person_list").getJSONObject(1).getString("executer_id")));
        JSONObject form = stored.getJSONObject("audit_collegelevel_leave");
        assertEquals(Arrays.asList("2024-06-03 08:00:00", "2024-06-04 17:00:00", "1", "出席会议", "u1006"), Arrays.asList(form.getString("leave_st"),
                form.getString("leave_ed"), form.getString("leave_type"), form.getString("leave_subject"), form.getString("sign_leader")));
        // the form image went to the upload service first
        assertEquals(stored.getJSONArray("attachment_list").getJSONObject(0).getString("attach_url"), server.table("uploads").getJSONObject(0).getString("url"));
    }

    @Test
    public void divisionLevelLeaveGoesToTheDepartmentLeaderThenTheNextLeaderChosen() {
        NewLeaderLeaveActivity leave = open(NewLeaderLeaveActivity.class, new Intent().putExtra(Const.type, Const.cleave));
        assertEquals("处级领导请假单", text(leave, R.id.tv_public_title));
        fillCommon(leave);
        // This row sets the department leader (dpt_leader) and the next row sets charge_leader;
        // special_leader is never picked, so it is stored empty.
        leave.findViewById(R.id.rl_bmxxldr).performClick();
        answer(leave, contacts("u1002"));
        leave.findViewById(R.id.rl_fghlxxjld).performClick();
        answer(leave, contacts("u1005"));
        leave.findViewById(R.id.rl_ztwcry).performClick();
        // Both people picked show in the grid and are stored as names joined by a comma, with
        // together_count 2.
        answer(leave, contacts("u1001", "u1003"));
        assertEquals(2, ((GridView) leave.findViewById(R.id.tv_ztwcry)).getCount());
        leave.findViewById(R.id.tv_sure).performClick();
        confirmPopup();
        waitForToast("提交成功");

        JSONObject stored = lastApproval();
        assertEquals("25", stored.getString("audit_type_id"));
        // The division leave's second approver is the leader picked at rl_fghlxxjld.
        assertEquals("u1005", stored.getJSONArray("audit_person_list").getJSONObject(1).getString("executer_id"));
        JSONObject form = stored.getJSONObject("audit_officelevel_leave");
        assertEquals(Arrays.asList("u1002", "", "u1005", "张伟,王强", 2), Arrays.asList(form.getString("dpt_leader"),
                form.getString("special_leader"), form.getString("charge_leader"), form.getString("together_people"), form.getIntValue("together_count")));
    }

    @Test
    public void refusesMissingFieldsAndAnEndBeforeTheStartAndSendsNothing() {
        NewLeaderLeaveActivity school = open(NewLeaderLeaveActivity.class, new Intent().putExtra(Const.type, Const.xleave));
        school.findViewById(R.id.tv_sure).performClick();
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
        school.findViewById(R.id.rl_endtime).performClick();
        // Tapping the end row before a start is set is refused with a toast.
        assertEquals("请先选择开始时间", ShadowToast.getTextOfLatestToast());
        school.findViewById(R.id.rl_starttime).performClick();
        pickTime(2024, 6, 3, 8);
        school.findViewById(R.id.rl_endtime).performClick();
        // An end equal to the start is refused and the picker stays open, so the next pickTime
        // answers the same popup.
        pickTime(2024, 6, 3, 8);
        assertEquals("结束时间必须大于开始时间", ShadowToast.getTextOfLatestToast());
        assertTrue(popup().isShowing());
        pickTime(2024, 6, 3, 9);
        school.findViewById(R.id.rl_type).performClick();
        ListView kinds = (ListView) popup().getContentView().findViewById(R.id.listview);
        // Picks the second kind this time; the kind is not among the fields checked here.
        kinds.performItemClick(kinds.getAdapter().getView(1, null, kinds), 1, 1);
        type(school, R.id.et_newLeaderLeave_content, "私事");
        school.findViewById(R.id.tv_sure).performClick();
        // The checks run in a fixed order: the clerk is required before the president.
        assertEquals("请选择考勤员", ShadowToast.getTextOfLatestToast());
        school.findViewById(R.id.rl_time_clerk).performClick();
        answer(school, contacts("u1006"));
        school.findViewById(R.id.tv_sure).performClick();
        assertEquals("请选择校长", ShadowToast.getTextOfLatestToast());
        // After a refusal the send button is still enabled.
        assertTrue(school.findViewById(R.id.tv_sure).isEnabled());

        NewLeaderLeaveActivity division = open(NewLeaderLeaveActivity.class, new Intent().putExtra(Const.type, Const.cleave));
        fillCommon(division);
        division.findViewById(R.id.tv_sure).performClick();
        // A division form without its leaders is refused with its own message.
        assertEquals("请选择部门、学校领导人", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        // Neither form reached the server: the approvals table still holds 2 rows and nothing was
        // uploaded.
        assertEquals(2, server.table("approvals").size());
        assertTrue(server.table("uploads").isEmpty());
    }

    @Test
    public void aFailedUploadSendsNoRequestAndLeavesTheFormOpen() {
        NewLeaderLeaveActivity leave = open(NewLeaderLeaveActivity.class, new Intent().putExtra(Const.type, Const.xleave));
        fillCommon(leave);
        leave.findViewById(R.id.rl_president).performClick();
        answer(leave, contacts("u1004"));
        leave.findViewById(R.id.rl_party_secretary).performClick();
        answer(leave, contacts("u1005"));
        // Stopping the server makes the upload fail, and the upload runs before the approval
        // request.
        server.stop();
        leave.findViewById(R.id.tv_sure).performClick();
        confirmPopup();
        // The failed upload ends in a toast, the form stays open and the send button is enabled
        // again.
        waitForToast("上传失败，请重新操作");
        assertEquals(false, leave.isFinishing());
        assertTrue(leave.findViewById(R.id.tv_sure).isEnabled());
        assertEquals(2, server.table("approvals").size());
    }
}
