/*
 * Drives the business-trip form from opening to sending, then checks what the server stored. The
 * main test waits for the unit to load and types the fields. It fills the one journey row's place
 * directly and its times through the one-value editor, then picks the approvers and the people
 * going from contact results and links approval 1. It adds a picture and a PDF, sends, and reads
 * the last approval back to check its fields, journey and attachments. A second test walks the
 * required-field refusals in the order the form raises them, and a third checks how the one-value
 * editor formats or rejects input for each type. The open helper is statically imported from
 * ContactsActivityTest; type, text, answer, contacts, waitFor and server are inherited from
 * NewApprovalTestBase.
 */
package com.altavex.net.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.altavex.net.R;
import com.altavex.net.bean.AssociatedApprove;
import com.altavex.net.util.Const;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;

import static com.altavex.net.activity.ContactsActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test opens its own activity with the Robolectric helpers and reads results from the shadows
 * and from the server's tables.
 */
public class NewBusinessTripccActivityTest extends NewApprovalTestBase {

    /** Edits a journey time in the one-value editor the row opens. */
    private static void editTime(NewBusinessTripccActivity trip, int cell, String time) {
        // The helper only ever edits the first journey row, which must already be laid out in the
        // list.
        View row = ((ListView) trip.findViewById(R.id.journey_listview)).getChildAt(0);
        row.findViewById(cell).performClick();
        // Clicking the cell only starts the editor; the test builds the editor itself from that
        // intent, because the started activity is not run.
        Intent started = shadowOf(trip).getNextStartedActivity();
        // Type "1" is the editor's plain-text mode, which returns the text as typed (see the first
        // case of oneValueEditorKeepsEachTypesFormat).
        assertEquals("1", started.getStringExtra("type"));
        NewBusinessTripReasonActivity editor = open(NewBusinessTripReasonActivity.class, started);
        type(editor, R.id.text, time);
        editor.findViewById(R.id.save).performClick();
        // Hands the editor's result back to the form as its answer to the request that started the
        // editor, so the form writes the time into the row.
        shadowOf(trip).receiveResult(started, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        waitFor(() -> true);
    }

    @Test
    public void sendsABusinessTripWithItsFormImageAndAttachmentsForItsApprover() throws Exception {
        NewBusinessTripccActivity trip = open(NewBusinessTripccActivity.class, new Intent());
        // The unit name arrives asynchronously after the form loads, so nothing is typed until it
        // shows.
        waitFor(() -> "计算机学院".equals(text(trip, R.id.text_unit_name)));
        assertEquals("教师", text(trip, R.id.text_zhiwu));
        type(trip, R.id.text_funding_sources, "科研经费");
        type(trip, R.id.reason, "学术交流");
        type(trip, R.id.et_newapprove_content, "赴上海参加学术会议");
        type(trip, R.id.text5, "高铁");
        type(trip, R.id.text6, "450");
        ((android.widget.EditText) ((ListView) trip.findViewById(R.id.journey_listview)).getChildAt(0)
                .findViewById(R.id.journey_place)).setText("上海");
        editTime(trip, R.id.journey_start, "2024-06-01 08:00");
        editTime(trip, R.id.journey_end, "2024-06-03 18:00");
        // Reading the end cell back proves the returned result reached the row, not just the
        // editor.
        assertEquals("2024-06-03 18:00", text(((ListView) trip.findViewById(R.id.journey_listview)).getChildAt(0), R.id.journey_end));

        trip.findViewById(R.id.charge_user).performClick();
        // answer replies to the form's last started activity with the given result and returns the
        // intent that started it; this approver pick asked for executer_type 2.
        assertEquals(2, answer(trip, contacts("u1002")).getIntExtra("executer_type", 0));
        assertEquals("李娜", text(trip, R.id.charge_user_name));
        trip.findViewById(R.id.charge_user_xld).performClick();
        // The school-leader picker is started with the BMLX extra; the test only checks the value
        // the form passes.
        assertEquals("001008010", answer(trip, contacts("u1004")).getStringExtra("BMLX"));
        assertEquals("赵敏", text(trip, R.id.charge_user_name_xld));
        // cleared, the leader is chosen again from the row around it (the id the code names 2131689790)
        trip.findViewById(R.id.delete_xld).performClick();
        // Deleting the chosen leader hides the row that showed it.
        assertEquals(View.GONE, trip.findViewById(R.id.charge_user_xld).getVisibility());
        trip.findViewById(2131689790).performClick();
        // The second pick goes to ContactXiaoLingDaoShiActivity, and its answer refills the leader
        // name.
        assertEquals(ContactXiaoLingDaoShiActivity.class.getName(), answer(trip, contacts("u1005")).getComponent().getClassName());
        assertEquals("陈静", text(trip, R.id.charge_user_name_xld));
        trip.findViewById(R.id.rl_suitong).performClick();
        // The person picked here is stored later as the journey's together_people.
        answer(trip, contacts("u1003"));
        trip.findViewById(R.id.associate_text).performClick();
        // Approval 1 is read from the server table and turned into the bean the association screen
        // would return.
        AssociatedApprove related = com.alibaba.fastjson.JSON.toJavaObject(server.find("approvals", "audit_id", "1"), AssociatedApprove.class);
        answer(trip, new Intent().putExtra(Const.ASSOCIATE_APPROVE, new ArrayList<Object>(Arrays.asList(related))));
        // The label counts the linked approvals, here one.
        assertEquals("已关联1个", text(trip, R.id.associate_text));
        shadowOf((android.widget.GridView) trip.findViewById(R.id.attach_grid)).performItemClick(0);
        menuItem(0);
        Intent pick = answer(trip, new Intent().putExtra("intent_selected_picture", new ArrayList<Object>(Arrays.asList(photo("ticket.png")))));
        // The picture picker was asked for at most 10 pictures.
        assertEquals(10, pick.getIntExtra("intent_max_num", 0));
        // The PDF must exist in external storage before the file menu opens, or the file dialog
        // cannot list it.
        new File(Environment.getExternalStorageDirectory(), "plan.pdf").createNewFile();
        shadowOf((android.widget.GridView) trip.findViewById(R.id.attach_grid)).performItemClick(1);
        menuItem(1);
        ListView files = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // The dialog lists whatever storage holds, so the loop clicks plan.pdf wherever it sits.
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if ("plan.pdf".equals(files.getAdapter().getItem(i))) {
                files.performItemClick(null, i, i);
            }
        }

        trip.findViewById(R.id.sure).performClick();
        confirmPopup();
        waitForToast("发送成功");
        // The activity finishes only after a delay following the toast, so the main looper is
        // advanced 500 ms before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(trip.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(trip).getResultCode());
        JSONObject stored = lastApproval();
        // A business trip is stored with audit_type_id 4; the first approver is the one picked at
        // charge_user.
        assertEquals("4", stored.getString("audit_type_id"));
        assertEquals("u1001", stored.getString("u_id"));
        assertEquals("u1002", stored.getJSONArray("audit_person_list").getJSONObject(0).getString("executer_id"));
        // A newly sent approval is stored with status 0.
        assertEquals(0, stored.getIntValue("status"));
        JSONObject journey = stored.getJSONArray("audit_travel_list").getJSONObject(0);
        // The journey record maps text5 to transport_tool and text6 to hotel_receipt;
        // college_leader holds the last leader picked, not the deleted one.
        assertEquals(Arrays.asList("上海", "2024-06-01 08:00", "2024-06-03 18:00", "高铁", "450", "王强", "u1005", "科研经费"),
                Arrays.asList(journey.getString("arrival_place"), journey.getString("departure_time"), journey.getString("arrival_time"),
                        journey.getString("transport_tool"), journey.getString("hotel_receipt"), journey.getString("together_people"),
                        journey.getString("college_leader"), journey.getString("outlay_from")));
        // The linked approval is stored by its id in audit_related_list.
        assertEquals("1", stored.getJSONArray("audit_related_list").getJSONObject(0).getString("audit_rela_id"));
        // the picture, the file and the form image, each stored by the upload service
        assertEquals(3, server.table("uploads").size());
        // The PNG picture is stored with the suffix jpg; the picture and the PDF have source_type
        // 1, and the generated form image comes last with 0.
        assertEquals("[jpg, pdf, jpg] [1, 1, 0]", stored.getJSONArray("attachment_list").stream().map(o -> ((JSONObject) o).getString("attach_suffix")).collect(Collectors.toList())
                + " " + stored.getJSONArray("attachment_list").stream().map(o -> ((JSONObject) o).getIntValue("source_type")).collect(Collectors.toList()));
    }

    @Test
    public void refusesAFormWithARequiredFieldEmptyAndSendsNothing() {
        // Every check below fails before anything reaches the server.
        NewBusinessTripccActivity trip = open(NewBusinessTripccActivity.class, new Intent());
        waitFor(() -> "计算机学院".equals(text(trip, R.id.text_unit_name)));
        // each refusal, then the field that gets past it
        Object[][] steps = {{"请输入经费来源", R.id.text_funding_sources}, {"请输入出差事由", R.id.reason},
                {"请选择目的地", R.id.journey_place}, {"请选择开始时间", R.id.journey_start}, {"请输入审批内容", R.id.et_newapprove_content},
                {"请选择经费审批人", 0}};
        // Each round taps send, expects that step's toast with the send button still enabled, then
        // fills only the field that toast named.
        for (Object[] step : steps) {
            trip.findViewById(R.id.sure).performClick();
            assertEquals(step[0], ShadowToast.getTextOfLatestToast());
            assertTrue(trip.findViewById(R.id.sure).isEnabled());
            if (step[1].equals(R.id.journey_place)) {
                ((android.widget.EditText) ((ListView) trip.findViewById(R.id.journey_listview)).getChildAt(0)
                        .findViewById(R.id.journey_place)).setText("上海");
            } else if (step[1].equals(R.id.journey_start)) {
                // Setting both times gets past the time check; the end is set too, so it is filled
                // before the content check.
                editTime(trip, R.id.journey_start, "2024-06-01");
                editTime(trip, R.id.journey_end, "2024-06-02");
            } else if (!step[1].equals(0)) {
                type(trip, (Integer) step[1], "x");
            }
        }
        // No confirm popup opened, since every refusal happened before it.
        assertEquals(null, popup());
        waitFor(() -> true);
        // The approvals table still holds 2 rows and nothing was uploaded, so no refused round
        // reached the server.
        assertEquals(2, server.table("approvals").size());
        assertTrue(server.table("uploads").isEmpty());
    }

    @Test
    public void oneValueEditorKeepsEachTypesFormat() {
        // Cases are type, typed text and saved text: type 1 keeps line breaks, type 2 rounds 3.456
        // to 3.46, type 3 rounds 2.26 to 2.3, and type 4 keeps the first three characters of
        // 12345, giving 123.
        String[][] cases = {{"1", "第一行\n第二行", "第一行\n第二行"}, {"2", "3.456", "3.46"}, {"3", "2.26", "2.3"}, {"4", "12345", "123"}};
        for (String[] c : cases) {
            NewBusinessTripReasonActivity editor = open(NewBusinessTripReasonActivity.class,
                    new Intent().putExtra("type", c[0]).putExtra("title", "金额").putExtra("data", ""));
            assertEquals("金额", text(editor, R.id.title));
            type(editor, R.id.text, c[1]);
            editor.findViewById(R.id.save).performClick();
            // The saved value comes back in the result's data extra.
            assertEquals(c[2], shadowOf(editor).getResultIntent().getStringExtra("data"));
        }
        NewBusinessTripReasonActivity editor = open(NewBusinessTripReasonActivity.class,
                new Intent().putExtra("type", "2").putExtra("data", "12"));
        // A data extra pre-fills the editor.
        assertEquals("12", text(editor, R.id.text));
        type(editor, R.id.text, "");
        editor.findViewById(R.id.save).performClick();
        // An empty value is refused with a toast instead of being saved.
        assertEquals("请输入数据", ShadowToast.getTextOfLatestToast());
        type(editor, R.id.text, "1.2.3");
        editor.findViewById(R.id.save).performClick();
        // 1.2.3 is not a valid amount for type 2, so it is refused.
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
        // A refused save leaves the editor open.
        assertEquals(false, editor.isFinishing());
    }
}
