/*
 * Tests publishing a notice through NewNoticeActivity, which sends it for approval. The form
 * helper opens it with the usertype_bgs extra and types the title and content. The receivers
 * helper picks people plus org o3 from the first cell of the sender grid, and send goes through
 * the confirm popup, the success toast and the delayed finish. A department user ("1") sees the
 * department-head row and the notice goes first to that head; for the office ("0") the row is
 * hidden and only the school-level leader approves. The last test covers the empty-field refusals
 * and a server refusal when no leader is chosen.
 */
package com.altavex.net.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.altavex.net.R;
import com.altavex.net.bean.Contact;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static com.altavex.net.activity.ContactsActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing a notice: it goes for approval (audit_type_id 26) with its receivers, leaders and files. */
public class NewNoticeActivityTest extends NewApprovalTestBase {

    /**
     * The usertype_bgs extra decides whether the department-head row is shown.
     */
    NewNoticeActivity form(String usertype, String title, String content) {
        NewNoticeActivity form = open(NewNoticeActivity.class, new Intent().putExtra("usertype_bgs", usertype));
        type(form, R.id.et_newnotice_tittle, title);
        type(form, R.id.et_newnotice_content, content);
        return form;
    }

    void receivers(NewNoticeActivity form, String... ids) {
        // Cell 0 of the sender grid opens the receiver picker; the answer carries both people and
        // the organisation in the organize extra.
        shadowOf((GridView) form.findViewById(R.id.sender_gridview)).performItemClick(0);
        Contact leaders = JSON.toJavaObject(server.find("orgs", "id", "o3"), Contact.class);
        // Receivers are asked for with executer_type 1.
        assertEquals(1, answer(form, contacts(ids).putExtra("organize", new ArrayList<Object>(Arrays.asList(leaders))))
                .getIntExtra("executer_type", 0));
    }

    void send(NewNoticeActivity form) {
        form.findViewById(R.id.tv_public_send).performClick();
        confirmPopup();
        waitForToast("发送成功");
        // The activity finishes on a delay after the toast, so the looper is advanced 500 ms
        // before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }

    @Test
    public void aDepartmentUserPublishesForTheirHeadWithReceiptAndAPicture() throws Exception {
        NewNoticeActivity form = form("1", "关于期中教学检查的通知", "请各学院做好期中教学检查。");
        // For usertype "1" the department-head row is shown.
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_bmfzr).getVisibility());
        receivers(form, "u1002", "u1003");
        form.findViewById(R.id.rl_bmfzr_tj).performClick();
        answer(form, contacts("u1002"));
        assertEquals("李娜", text(form, R.id.bmfzr_user_name));
        form.findViewById(R.id.rl_xxxgfzr_tjtb).performClick();
        answer(form, contacts("u1004"));
        // Tapping the receipt row activates its marker, which is stored as is_confirm "1".
        form.findViewById(R.id.rl_bmfzr_rytb).performClick();
        assertTrue(form.findViewById(R.id.tv_noticecallback).isActivated());
        shadowOf((GridView) form.findViewById(R.id.attach_grid)).performItemClick(0);
        menuItem(0);
        answer(form, new Intent().putExtra("intent_selected_picture", new ArrayList<Object>(Arrays.asList(photo("plan.png")))));
        send(form);

        JSONObject stored = lastApproval();
        assertEquals(Arrays.asList("26", "关于期中教学检查的通知", "请各学院做好期中教学检查。", "1", "u1002", "u1004"),
                Arrays.asList(stored.getString("audit_type_id"), stored.getString("title"), stored.getString("content"),
                        stored.getString("is_confirm"), stored.getString("dpt_leader"), stored.getString("college_leader")));
        assertEquals("u1002", stored.getJSONArray("audit_person_list").getJSONObject(0).getString("executer_id"));
        // People and organisations are stored in separate lists: receiver ids for the people and
        // org_code for o3.
        assertEquals("[u1002, u1003] [001008010]", stored.getJSONArray("audit_receiver_list").stream().map(o -> ((JSONObject) o).getString("receiver_id")).collect(java.util.stream.Collectors.toList())
                + " " + stored.getJSONArray("audit_receiver_org_list").stream().map(o -> ((JSONObject) o).getString("org_code")).collect(java.util.stream.Collectors.toList()));
        assertEquals("jpg", stored.getJSONArray("attachment_list").getJSONObject(0).getString("attach_suffix"));
        // Only the picture is uploaded for a notice.
        assertEquals(1, server.table("uploads").size());
    }

    @Test
    public void theOfficeAsksTheSchoolHeadOnly() {
        NewNoticeActivity form = form("0", "端午节放假安排", "6月10日放假一天。");
        // For usertype "0" the department-head row is hidden.
        assertEquals(View.GONE, form.findViewById(R.id.ll_bmfzr).getVisibility());
        receivers(form, "u1003");
        form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(!form.isFinishing()); // back asks first and keeps the draft
        // Cancelling the back prompt keeps the form and what it holds.
        popup().getContentView().findViewById(R.id.cancel).performClick();
        form.findViewById(R.id.rl_xxxgfzr_tjtb).performClick();
        answer(form, contacts("u1005"));
        send(form);
        JSONObject stored = lastApproval();
        assertEquals("u1005", stored.getJSONArray("audit_person_list").getJSONObject(0).getString("executer_id"));
        // With the receipt row never tapped, is_confirm is "0", and dpt_leader is empty because no
        // head was picked.
        assertEquals(Arrays.asList("0", ""), Arrays.asList(stored.getString("is_confirm"), stored.getString("dpt_leader")));
    }

    @Test
    public void refusesANoticeWithoutTitleContentOrReceiversAndSendsNothing() {
        // The starting count lets the end check prove that nothing was added.
        int before = server.table("approvals").size();
        NewNoticeActivity form = form("1", "", "");
        form.findViewById(R.id.tv_public_send).performClick();
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_newnotice_tittle, "通知");
        form.findViewById(R.id.tv_public_send).performClick();
        assertEquals("请输入公告内容", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_newnotice_content, "内容");
        form.findViewById(R.id.tv_public_send).performClick();
        assertEquals("请选择接收人", ShadowToast.getTextOfLatestToast());
        // The local checks refuse before any confirm popup opens.
        assertEquals(null, popup());
        // without a leader to approve it, the server refuses the notice and the form stays
        receivers(form, "u1003");
        form.findViewById(R.id.tv_public_send).performClick();
        confirmPopup();
        // The test waits for the progress dialog to close, which shows the request has come back.
        waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!form.isFinishing());
        assertEquals(before, server.table("approvals").size());
    }
}
