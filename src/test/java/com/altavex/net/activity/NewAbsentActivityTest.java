/*
 * Covers the absence request form: choosing a time range, a reason and an approver, then sending.
 * A valid form uploads an image, stores an approval with its absence row and attachment, and
 * finishes with RESULT_OK. An invalid form is stopped by a toast naming the first missing or wrong
 * field, and the server tables stay unchanged. Times are set through pickTime on the form's popup
 * wheels, and the approver through the contacts picker's answer.
 */
package com.altavex.net.activity;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.altavex.net.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.altavex.net.activity.ContactsActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewAbsentActivityTest extends NewApprovalTestBase {

    @Test
    public void sendsAnAbsenceWithItsFormImageForItsApprover() {
        NewAbsentActivity absent = open(NewAbsentActivity.class, new Intent());
        absent.findViewById(R.id.rl_starttime).performClick();
        // The wheels take year, month, day, hour and minute; 08:30 to 17:00 is 8 h 30 min, shown
        // as 8.5小时.
        pickTime(2024, 6, 3, 8, 30);
        absent.findViewById(R.id.rl_endtime).performClick();
        pickTime(2024, 6, 3, 17, 0);
        assertEquals("8.5小时", text(absent, R.id.tv_duration));
        type(absent, R.id.et_absent_reason, "陪同家人就医");
        absent.findViewById(R.id.charge_user).performClick();
        // The approver picker is started with executer_type 2, and answering it with u1002 makes
        // that contact the approver.
        assertEquals(2, answer(absent, contacts("u1002")).getIntExtra("executer_type", 0));
        absent.findViewById(R.id.sure).performClick();
        waitFor(absent::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(absent).getResultCode());

        // lastApproval reads the newest row of approvals, the one this send added.
        JSONObject stored = lastApproval();
        assertEquals("2", stored.getString("audit_type_id"));
        assertEquals("请假单", stored.getString("audit_type_name"));
        assertEquals("u1002", stored.getJSONArray("audit_person_list").getJSONObject(0).getString("executer_id"));
        JSONObject row = stored.getJSONArray("audit_absent_list").getJSONObject(0);
        // Start, end, duration and reason are joined with spaces so the row is compared in one
        // assertion; times are stored as yyyy-MM-dd HH:mm.
        assertEquals("2024-06-03 08:30 2024-06-03 17:00 8.5小时 陪同家人就医", row.getString("absent_starttime") + " "
                + row.getString("absent_endtime") + " " + row.getString("absent_duration") + " " + row.getString("absent_reason"));
        // The single upload is the form's image, and its url is the approval's first attachment.
        assertEquals(server.table("uploads").getJSONObject(0).getString("url"),
                stored.getJSONArray("attachment_list").getJSONObject(0).getString("attach_url"));
    }

    @Test
    public void refusesAMissingOrWrongFieldAndSendsNothing() {
        NewAbsentActivity absent = open(NewAbsentActivity.class, new Intent());
        // A send tap on an empty form names the start time first; each later tap comes after one
        // more field is filled and gets the next message.
        absent.findViewById(R.id.sure).performClick();
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
        absent.findViewById(R.id.rl_starttime).performClick();
        pickTime(2024, 6, 3, 8, 0);
        absent.findViewById(R.id.rl_endtime).performClick();
        // An end one day before the start is refused once the send is tapped.
        pickTime(2024, 6, 2, 8, 0);
        absent.findViewById(R.id.sure).performClick();
        assertEquals("结束时间必须大于开始时间", ShadowToast.getTextOfLatestToast());
        absent.findViewById(R.id.rl_endtime).performClick();
        pickTime(2024, 6, 3, 12, 0);
        absent.findViewById(R.id.sure).performClick();
        assertEquals("请输入请假事由", ShadowToast.getTextOfLatestToast());
        type(absent, R.id.et_absent_reason, "事假");
        absent.findViewById(R.id.sure).performClick();
        assertEquals("请选择审批人", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        // Nothing reached the server: approvals still holds two rows, uploads is empty, and the
        // send button stays enabled for another try.
        assertEquals(2, server.table("approvals").size());
        assertTrue(server.table("uploads").isEmpty());
        assertTrue(absent.findViewById(R.id.sure).isEnabled());
    }

    @Test
    public void anApproverTheServerDoesNotKnowIsRefusedAndTheFormStaysOpen() {
        NewAbsentActivity absent = open(NewAbsentActivity.class, new Intent());
        absent.findViewById(R.id.rl_starttime).performClick();
        pickTime(2024, 6, 3, 8, 0);
        absent.findViewById(R.id.rl_endtime).performClick();
        pickTime(2024, 6, 3, 12, 0);
        type(absent, R.id.et_absent_reason, "事假");
        absent.findViewById(R.id.charge_user).performClick();
        answer(absent, contacts("u1003"));
        // The contact is removed from the server after it was picked, so the form holds an
        // approver the server no longer knows.
        server.table("contacts").remove(server.find("contacts", "id", "u1003"));
        absent.findViewById(R.id.sure).performClick();
        waitForToast("审批人不存在");
        // The refusal keeps the form open with its send button enabled and adds no approval.
        assertEquals(false, absent.isFinishing());
        assertTrue(absent.findViewById(R.id.sure).isEnabled());
        assertEquals(2, server.table("approvals").size());
    }
}
