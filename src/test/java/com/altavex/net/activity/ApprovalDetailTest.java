/*
 * Drives the approval detail screen under Robolectric against the in-process fake server, one
 * scenario per test. Each test seeds requests through approval(), opens the detail the way the
 * lists do, taps buttons, popups and pickers, and then checks both the screen and the stored rows.
 * The stored request and its audit_person_list steps are the state the assertions read, so a
 * change in what the app posts shows up as a different status, executer or content on those rows.
 * Most tests act as u1001, who is either an approver or the requester depending on where
 * approval() places that id.
 */
package com.altavex.net.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.bean.AuditPerson;
import com.altavex.net.bean.Contact;
import com.altavex.net.bean.Notification;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.observer.MessageObserver;
import com.altavex.net.observer.ObserverFilter;
import com.altavex.net.util.Const;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ApprovalDetailTest extends ApprovalTestBase {

    /** The detail as the lists open it, once loaded. */
    ApprovalDetailActivity detail(String id) {
        // The type extra is copied from the stored row's audit_type_id, so the request must
        // already be seeded before this is called.
        ApprovalDetailActivity d = open(ApprovalDetailActivity.class,
                new Intent().putExtra("audit_id", id).putExtra("type", stored(id).getString("audit_type_id")));
        // A visible bottom action bar is the sign that the first load has arrived and the buttons
        // have been set up for this user.
        waitFor(() -> visibility(d, R.id.approvedetail_bottom) == View.VISIBLE);
        // Without this pause, the reload from onResume could land after a later click and
        // overwrite the state the test has just changed.
        settle();
        return d;
    }

    /**
     * Reads the names from the adapter's AuditPerson items instead of the row views, so rows of
     * other types are skipped and the order is the list's order.
     */
    static List<String> approvers(Activity a) {
        List<String> names = new ArrayList<String>();
        for (AuditPerson p : items((ListView) a.findViewById(R.id.listview), AuditPerson.class)) {
            names.add(p.getExecuter_name());
        }
        return names;
    }

    @Test
    public void detailShowsTheRequestApproversAttachmentsRelatedAndSupplements() {
        // Request 7 is from u1002 and waits for u1001 and then u1003. Request 8 is seeded only so
        // that the related entry added below has a request to open.
        JSONObject a = approval("7", "2", "u1002", "u1001", "u1003");
        approval("8", "4", "u1002", "u1003");
        // approval() returns the same object it added to the table, so these puts are stored
        // before the detail loads.
        a.put("attachment_list", JSON.parseArray("[{'attach_name':'现场','attach_url':'http://upload.campus.example/files/a.png','source_type':1},"
                + "{'attach_name':'行程','attach_url':'http://upload.campus.example/files/b.pdf','source_type':1}]"));
        a.put("audit_related_list", JSON.parseArray("[{'audit_rela_id':'8','type_name':'差旅单','content':'事由8'}]"));
        a.put("supplement_list", JSON.parseArray("[{'content':'已附行程单','created_time':'2024-09-02 09:00:00'}]"));
        ApprovalDetailActivity d = detail("7");
        assertEquals("李娜", text(d, R.id.name));
        assertEquals("请假单", text(d, R.id.approval_classify));
        // approval() builds the number as SP2024090 plus the id, so id 7 gives SP20240907.
        assertEquals("审批单编号：SP20240907", text(d, R.id.audit_no));
        assertEquals("事由7", text(d, R.id.content));
        // Both steps are still at status 0, so the stamp shows the request as not yet handled.
        assertEquals(R.drawable.shenpi_stamp_not_dealwith, image(d, R.id.approve_status));
        // Only the chain appears, in order. The requester u1002 is not listed.
        assertEquals(Arrays.asList("张伟", "王强"), approvers(d));
        // relate_add_listview holds the supplements, and the one seeded supplement gives a count
        // of 1.
        assertEquals(1, ((ListView) d.findViewById(R.id.relate_add_listview)).getCount());
        GridView grid = (GridView) d.findViewById(R.id.gv_attachments);
        // The first attachment is an image, and tapping it starts a preview that carries only that
        // URL.
        shadowOf(grid).performItemClick(0);
        Intent preview = shadowOf(d).getNextStartedActivity();
        assertArrayEquals(new String[]{"http://upload.campus.example/files/a.png"}, preview.getStringArrayExtra("extra_urls"));
        // The second attachment is not previewed. It opens a menu, and the first row of that menu
        // starts an activity with the file's url extra.
        shadowOf(grid).performItemClick(1);
        NewApprovalTestBase.menuItem(0); // 下载
        assertEquals("http://upload.campus.example/files/b.pdf", shadowOf(d).getNextStartedActivity().getStringExtra("url"));
        shadowOf((ListView) d.findViewById(R.id.relate_listview)).performItemClick(0);
        // follow() builds the related screen from the intent that the row click started.
        ApprovalDetailActivitySimple related = follow(d, ApprovalDetailActivitySimple.class);
        // The related screen loads on its own, so the test waits for its content before reading
        // its approvers.
        waitFor(() -> "事由8".equals(text(related, R.id.content)));
        assertEquals(Arrays.asList("王强"), approvers(related));
    }

    @Test
    public void agreeingWithANextApproverPassesTheRequestOn() {
        approval("7", "2", "u1002", "u1001");
        ApprovalDetailActivity d = detail("7");
        // The signed-in user is the current approver here, so tv_agree opens the deal popup.
        click(d, R.id.tv_agree);
        View deal = popup().getContentView();
        assertEquals("同意", text(deal, R.id.content));
        click(deal, R.id.layout_executer);
        // Answers the contact picker that layout_executer started, choosing u1003 as the next
        // approver.
        pick(d, "u1003");
        assertEquals("王强", text(deal, R.id.text_shenpiren));
        click(deal, R.id.sure);
        // The agree button is hidden once the server has accepted the action.
        waitFor(() -> visibility(d, R.id.tv_agree) == View.GONE);
        // The current step becomes 10 and a new step for u1003 is appended. The request itself
        // stays at 0 because a later approver is still waiting.
        assertEquals(10, step("7", 0).getIntValue("status"));
        assertEquals("u1003", step("7", 1).getString("executer_id"));
        assertEquals(0, stored("7").getIntValue("status"));
        assertEquals(Arrays.asList("张伟", "王强"), approvers(d));
    }

    @Test
    public void theLastAgreeCompletesTheRequestAndARefusalEndsIt() {
        approval("7", "2", "u1002", "u1001");
        approval("8", "2", "u1002", "u1001");
        ApprovalDetailActivity d = detail("7");
        // No next approver is picked, so agreeing as the only approver completes the request.
        click(d, R.id.tv_agree);
        click(popup().getContentView(), R.id.sure);
        waitFor(() -> image(d, R.id.approve_status) == R.drawable.shenpi_stamp_agree);
        assertEquals(10, stored("7").getIntValue("status"));
        ApprovalDetailActivity refuse = detail("8");
        click(refuse, R.id.tv_disagree);
        View deal = popup().getContentView();
        // The popup opens with a default text in the content box. The test replaces it with the
        // reason that should be stored.
        assertEquals("不同意", text(deal, R.id.content));
        ((EditText) deal.findViewById(R.id.content)).setText("材料不全");
        click(deal, R.id.sure);
        waitFor(() -> image(refuse, R.id.approve_status) == R.drawable.shenpi_stamp_not_agree);
        // A refusal marks the whole request 20 and saves the typed reason as the step's
        // audit_content.
        assertEquals(20, stored("8").getIntValue("status"));
        assertEquals("材料不全", step("8", 0).getString("audit_content"));
    }

    @Test
    public void anApproverPickedInAClosedPopupIsNotSentWithTheAgree() {
        approval("7", "2", "u1002", "u1001");
        ApprovalDetailActivity d = detail("7");
        // The approver is picked in the pass-on popup, and that popup is then closed without
        // sending.
        click(d, R.id.layout_turn);
        View turn = popup().getContentView();
        click(turn, R.id.layout_executer);
        pick(d, "u1003");
        click(turn, R.id.close);
        click(d, R.id.tv_agree);
        click(popup().getContentView(), R.id.sure);
        waitFor(() -> step("7", 0).getIntValue("status") == 10);
        // The chain still has one step, so the dropped pick was not added. The agree therefore
        // completed the request.
        assertEquals(1, stored("7").getJSONArray("audit_person_list").size());
        assertEquals(10, stored("7").getIntValue("status"));
    }

    @Test
    public void theNextApproverMayBeNeitherMeNorTheRequester() {
        approval("7", "2", "u1002", "u1001");
        ApprovalDetailActivity d = detail("7");
        click(d, R.id.tv_agree);
        View deal = popup().getContentView();
        click(deal, R.id.layout_executer);
        // u1001 is the signed-in approver, so the popup refuses it with a toast before anything is
        // sent.
        pick(d, "u1001");
        click(deal, R.id.sure);
        assertEquals("不能再选择自己作为审批人", toast());
        click(deal, R.id.layout_executer);
        // u1002 is the requester of request 7, which is refused the same way.
        pick(d, "u1002");
        click(deal, R.id.sure);
        assertEquals("审批人不能选择请求审批人", toast());
        // Both refusals happen on the client, so the step is left untouched.
        assertEquals(0, step("7", 0).getIntValue("status"));
    }

    @Test
    public void theServerRefusesSomeoneTheRequestDoesNotWaitFor() {
        // The chain holds only u1003, so the signed-in u1001 is not an approver of this kind-24
        // request. The agree is still offered, and the server answers with an error.
        approval("7", "24", "u1002", "u1003");
        ApprovalDetailActivity d = detail("7");
        click(d, R.id.tv_agree);
        click(popup().getContentView(), R.id.sure);
        waitForToast("该审批不需要您处理");
        // After the error toast, both the step and the request remain at 0.
        assertEquals(0, step("7", 0).getIntValue("status"));
        assertEquals(0, stored("7").getIntValue("status"));
    }

    @Test
    public void theRequesterCancelsARequestNoOneHasHandled() {
        // u1001 is the requester and no step has been handled yet, so the bottom button turns into
        // a cancel action.
        approval("7", "2", "u1001", "u1002");
        ApprovalDetailActivity d = detail("7");
        assertEquals("取消审批", text(d, R.id.tv_agree_txt));
        click(d, R.id.tv_agree);
        assertEquals("确定要取消审批吗？", text(popup().getContentView(), R.id.title));
        click(popup().getContentView(), R.id.confirm);
        waitFor(d::isFinishing);
        // Confirming the cancel finishes the screen and stores the request as 30.
        assertEquals(30, stored("7").getIntValue("status"));
    }

    @Test
    public void passingOnNeedsAnApproverAndHandsTheRequestToThem() {
        approval("7", "2", "u1002", "u1001");
        ApprovalDetailActivity d = detail("7");
        click(d, R.id.layout_turn);
        View deal = popup().getContentView();
        assertEquals("转审批", text(deal, R.id.content));
        // Pressing sure before an approver is chosen only raises a toast.
        click(deal, R.id.sure);
        assertEquals("请选择下一个审批人", toast());
        click(deal, R.id.layout_executer);
        pick(d, "u1003");
        click(deal, R.id.sure);
        waitForToast("转审批成功");
        // Passing on marks the current step 40 and names the new executer on it. The new step for
        // u1003 is appended at 0, waiting.
        assertEquals(40, step("7", 0).getIntValue("status"));
        assertEquals("王强", step("7", 0).getString("next_executer_name"));
        assertEquals("u1003", step("7", 1).getString("executer_id"));
        assertEquals(0, step("7", 1).getIntValue("status"));
    }

    @Test
    public void theRequesterReplacesTheNextApproverOnceTheFirstHasAgreed() {
        approval("7", "2", "u1001", "u1002", "u1003");
        // The first step is marked agreed before the screen opens. This leaves the requester able
        // to replace the approver who is still waiting.
        step("7", 0).put("status", 10);
        ApprovalDetailActivity d = detail("7");
        assertEquals("选审批人", text(d, R.id.tv_agree_txt));
        click(d, R.id.tv_agree);
        // Here tv_agree opens the contact picker directly, with no popup, and the picked u1004
        // replaces step 1 in place.
        pick(d, "u1004");
        waitForToast("更换审批人成功");
        assertEquals("u1004", step("7", 1).getString("executer_id"));
        assertEquals("赵敏", step("7", 1).getString("executer_name"));
    }

    @Test
    public void followingTogglesAndTheFollowedListShowsIt() {
        approval("7", "2", "u1002", "u1003");
        ApprovalDetailActivity d = detail("7");
        click(d, R.id.favourite);
        waitForToast("关注成功");
        // The icon switches to the cancel drawable while the request is followed.
        assertEquals(R.drawable.favourite_cancel, image(d, R.id.favourite));
        // Navigation 4 opens the followed list, which must contain only request 7.
        ApprovalListActivity followed = open(ApprovalListActivity.class, new Intent().putExtra("navigation", 4));
        waitFor(() -> ApprovalListTest.ids((ListView) followed.findViewById(R.id.approvelistView)).equals(Arrays.asList("7")));
        click(d, R.id.favourite);
        waitForToast("取消关注");
        // The second tap removes the follow row, leaving the server's concerns table empty.
        assertTrue(server.table("concerns").isEmpty());
    }

    @Test
    public void aMissingRequestShowsTheServersWords() {
        // Opened directly rather than through detail(), because id 99 has no stored row to take a
        // type from.
        ApprovalDetailActivity d = open(ApprovalDetailActivity.class, new Intent().putExtra("audit_id", "99"));
        waitFor(() -> "该审批不存在或已被删除".equals(text(d, R.id.tv_empty)));
        // The text from the server fills tv_empty, and the scroll view with the request is hidden.
        assertEquals(View.GONE, visibility(d, R.id.scrollView1));
    }

    @Test
    public void agreeingANoticeApprovalPostsTheNotice() throws Exception {
        NewNoticeActivity form = open(NewNoticeActivity.class, new Intent().putExtra("usertype_bgs", "1"));
        type(form, R.id.et_newnotice_tittle, "图书馆寒假闭馆通知");
        type(form, R.id.et_newnotice_content, "寒假期间图书馆闭馆。");
        // The first sender grid cell starts a contact picker. The answer given next, with u1003,
        // u1006 and org o3, must become the notice's receivers.
        shadowOf((GridView) form.findViewById(R.id.sender_gridview)).performItemClick(0);
        Contact leaders = JSON.toJavaObject(server.find("orgs", "id", "o3"), Contact.class);
        answer(form, contacts("u1003", "u1006").putExtra("organize", new ArrayList<Object>(Arrays.asList(leaders))));
        click(form, R.id.rl_bmfzr_tj);
        answer(form, contacts("u1002"));
        click(form, R.id.rl_bmfzr_rytb);
        shadowOf((GridView) form.findViewById(R.id.attach_grid)).performItemClick(0);
        NewApprovalTestBase.menuItem(0);
        // A photo is answered as the attachment, and its uploaded URL is expected on the posted
        // notice.
        answer(form, new Intent().putExtra("intent_selected_picture", new ArrayList<Object>(Arrays.asList(photo("plan.png")))));
        click(form, R.id.tv_public_send);
        confirmPopup();
        waitForToast("发送成功");
        // clearApprovals emptied the table before the test, so row 0 is the request that was just
        // sent.
        JSONObject sent = server.table("approvals").getJSONObject(0);
        // lina, the department head, agrees it
        AppLoader.getInstance().setmUserInfo(JSON.toJavaObject(server.find("users", "login_id", "lina"), UserInfo.class));
        ApprovalNoticeDetailActivity n = open(ApprovalNoticeDetailActivity.class, new Intent().putExtra("audit_id", sent.getString("audit_id")));
        waitFor(() -> "图书馆寒假闭馆通知".equals(text(n, R.id.text_noticetitle)));
        settle();
        // Agreeing from the notice detail is what posts the notice to the notices table.
        click(n, R.id.tv_agree);
        click(popup().getContentView(), R.id.sure);
        waitFor(n::isFinishing);
        // The request row must end at 10 once the screen has finished.
        assertEquals(10, sent.getIntValue("status"));
        // The newest notice is the last row of the table.
        JSONObject notice = server.table("notices").getJSONObject(server.table("notices").size() - 1);
        // The six fields are compared as one list, so a failure shows every value at once. The
        // attachment URL is taken from the uploads table rather than written literally.
        assertEquals(Arrays.asList("图书馆寒假闭馆通知", "寒假期间图书馆闭馆。", "1", "[u1003, u1006]", "[001008010]",
                        server.table("uploads").getJSONObject(0).getString("url")),
                Arrays.asList(notice.getString("title"), notice.getString("content"), notice.getString("is_confirm"),
                        ids(notice, "notice_receiver_list", "receiver_id"), ids(notice, "notice_org_list", "org_code"),
                        notice.getJSONArray("attachment_list").getJSONObject(0).getString("attach_url")));
    }

    /**
     * Maps each entry of the named array to one key and formats the result with List.toString. For
     * example, receivers u1003 and u1006 give "[u1003, u1006]".
     */
    static String ids(JSONObject row, String list, String key) {
        return row.getJSONArray(list).stream().map(o -> ((JSONObject) o).getString(key)).collect(Collectors.toList()).toString();
    }

    @Test
    public void theRequesterSupplementsTheRequest() {
        // With u1001 as the requester, the disagree slot becomes the supplement button.
        approval("7", "2", "u1001", "u1002");
        ApprovalDetailActivity d = detail("7");
        assertEquals("补充内容", text(d, R.id.tv_disagree_txt));
        click(d, R.id.tv_disagree);
        ApproveAddContent add = follow(d, ApproveAddContent.class);
        click(add, R.id.tv_public_send);
        // Sending an empty box is refused with a toast.
        assertEquals("请输入补充内容", toast());
        type(add, R.id.add_content, "行程单已补交");
        click(add, R.id.tv_public_send);
        waitFor(add::isFinishing);
        assertEquals("行程单已补交", stored("7").getJSONArray("supplement_list").getJSONObject(0).getString("content"));
        ApprovalDetailActivity again = detail("7");
        // The reopened detail lists the new supplement in relate_add_listview.
        assertEquals(1, ((ListView) again.findViewById(R.id.relate_add_listview)).getCount());
    }

    @Test
    public void theItemChatKeepsMessagesAndTheBadgeCountsThem() {
        approval("7", "2", "u1002", "u1001");
        ApprovalDetailActivity d = detail("7");
        // An unread push of msg_type 52 that targets request 7, sent through the observer with the
        // notice filter, raises the chat badge on the open detail.
        Notification pushed = JSON.parseObject("{'target_id':'7','msg_type':52,'is_read':0}", Notification.class);
        MessageObserver.getInstance().notifyDataChanged(pushed, new ObserverFilter("com.altavex.net.notice"));
        assertEquals("1", text(d, R.id.chat_count3));
        click(d, R.id.iv_speak_tag);
        ChatActivity chat = follow(d, ChatActivity.class);
        // The chat is opened with speak_type 2.
        assertEquals(2, chat.getIntent().getIntExtra("speak_type", 0));
        click(chat, R.id.chat_send);
        // An empty message is refused with a toast before anything is sent.
        assertEquals("请输入内容", toast());
        type(chat, R.id.chat_input, "请补充行程单");
        click(chat, R.id.chat_send);
        ListView messages = (ListView) chat.findViewById(R.id.chat_list);
        // The adapter may still be null until the first reply arrives, so the test checks for null
        // before counting.
        waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 1);
        assertEquals("请补充行程单", server.table("speaks").getJSONObject(0).getString("content"));
        ApprovalDetailActivity again = detail("7");
        // The badge count of 1 survives reopening the detail.
        assertEquals("1", text(again, R.id.chat_count3));
    }

    @Test
    public void theMenuOpensTheApproversAndTheApprovalNumber() {
        approval("7", "2", "u1002", "u1001", "u1003");
        ApprovalDetailActivity d = detail("7");
        click(d, R.id.iv_operate);
        // Picks the menu row by its title instead of its position.
        menu("审批人");
        ApprovalPersonListActivity people = follow(d, ApprovalPersonListActivity.class);
        // The approver screen lists only the chain (u1001 and u1003), not the requester.
        waitFor(() -> approvers(people).equals(Arrays.asList("张伟", "王强")));
        click(people, R.id.tv_public_send);
        // The send button starts the next screen with the request id as speak_id.
        assertEquals("7", shadowOf(people).getNextStartedActivity().getStringExtra("speak_id"));
        click(d, R.id.iv_operate);
        menu("审批单编号");
        ApprovalNumberActivity number = follow(d, ApprovalNumberActivity.class);
        assertEquals("SP20240907", text(number, R.id.approve_no));
        // The number screen receives the audit number both as displayed text and as the
        // Const.APPROVE_NO extra.
        assertEquals("SP20240907", number.getIntent().getStringExtra(Const.APPROVE_NO));
    }
}
