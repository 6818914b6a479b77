/*
 * Drives the appointment screens with Robolectric against the seeded server, signing in by setting
 * the app's user directly instead of through a login screen. Each test opens screens with the
 * shared open helper, acts on their views and popups, then runs the main looper until replies land
 * and checks both what the screen shows and what the server stored. Seed bookings a1 to a3 back
 * most checks, and addBooking clones a2 to make further bookings with a chosen owner and approval
 * chain. Pickers never run: their results are fed straight back into the activity that started
 * them.
 */
package com.altavex.net.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.StandInTestBase;
import com.altavex.net.appointment.activity.AppointmentActivity;
import com.altavex.net.appointment.activity.AppointmentDetailsActivity;
import com.altavex.net.appointment.activity.AppointmentLevelTwo1;
import com.altavex.net.appointment.bean.AppointmentItem;
import com.altavex.net.bean.Appointment;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.widget.cascadingmenu.ExpandTabView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.altavex.net.activity.ContactsActivityTest.contact;
import static com.altavex.net.activity.ContactsActivityTest.open;
import static com.altavex.net.activity.ReportTest.pick;
import static com.altavex.net.activity.ReportTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Appointments: list, filters and search, new bookings, detail, every action, following, chat, approvers. */
public class AppointmentTest extends StandInTestBase {

    @Before
    public void signIn() {
        as("u1001");
    }

    /** Signs in as the contact with this id. */
    void as(String id) {
        // Only the id, name and phone are copied from the seed contact into the user.
        JSONObject c = server.find("contacts", "id", id), user = new JSONObject();
        user.put("user_id", id);
        user.put("true_name", c.getString("name"));
        user.put("mobile_phone", c.getString("mobile_phone"));
        // AppLoader holds one user for the whole app, so a later call to as changes who the
        // following requests act for; the stale-action test relies on this with a detail opened
        // before the switch.
        AppLoader.getInstance().setmUserInfo(JSON.toJavaObject(user, UserInfo.class));
    }

    static List<String> ids(Activity a) {
        // Booking ids in the list's row order, read through ReportTest.rows with AppointmentItem
        // as the row type.
        return rows((ListView) a.findViewById(R.id.XL_appointmentlistView), (AppointmentItem i) -> i.getId());
    }

    JSONObject stored(String id) {
        // Looked up again on each call, so it reflects every request the screens have sent since.
        return server.find("appointments", "id", id);
    }

    JSONArray steps(String id) {
        // The approval chain: one object per step, each with user_id and statu, in chain order.
        return stored(id).getJSONArray("auditer_list");
    }

    /** The detail as the list opens it (creater_id carries the row's type_id). */
    AppointmentDetailsActivity detail(String id) {
        // For a3 this extra is 1, the same value the list test sees when a3's row is tapped.
        Intent intent = new Intent().putExtra("audit_id", id).putExtra("TYPETYPE", 0)
                .putExtra("creater_id", stored(id).getIntValue("type_id"));
        AppointmentDetailsActivity d = open(AppointmentDetailsActivity.class, intent);
        // The place field fills only once the detail's request has answered, so callers can read
        // any field as soon as this returns.
        waitFor(() -> !text(d, R.id.txt_place).isEmpty());
        return d;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both give false, and parent views are not
        // checked.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static View popup(int id) {
        // Finds the view in the popup window shown most recently anywhere in the application,
        // whichever screen opened it.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window.getContentView().findViewById(id);
    }

    /** Answers the picker the activity started last with one contact. */
    void picks(Activity a, int requestCode, Class<?> picker, String contactId) {
        // Consumes the activity's next started-for-result intent, so every picker click must be
        // answered before the next one, or the request code and class checks would meet the wrong
        // intent.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(picker.getName(), started.intent.getComponent().getClassName());
        // The result carries a one-element list under select_contact, built from the server's row
        // for that contact.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("select_contact", new ArrayList<>(Arrays.asList(contact(server, contactId)))));
    }

    void addBooking(String id, int type, String owner, Object... steps) {
        // Copying a2 keeps its other fields as seeded, among them its 09:00-11:00 slot; only the
        // fields set below are replaced.
        JSONObject a = (JSONObject) stored("a2").clone();
        JSONArray chain = new JSONArray();
        // steps alternates user id and step status: ("u1003", 10, "u1001", 0) gives u1003 at 10
        // then u1001 at 0; an odd count throws on the missing status.
        for (int i = 0; i < steps.length; i += 2) {
            JSONObject step = new JSONObject();
            step.put("user_id", steps[i]);
            step.put("statu", steps[i + 1]);
            chain.add(step);
        }
        a.put("id", id);
        a.put("type_id", type);
        a.put("u_id", owner);
        a.put("place", "会议室" + id);
        a.put("auditer_list", chain);
        // Status and read_by are reset because a2 may already have been acted on in the same test,
        // as in the refusal that runs before a8 is added.
        a.put("status", 0);
        a.remove("read_by");
        // Inserted at the front of the table; the lists then show it ahead of the seed rows.
        server.table("appointments").add(0, a);
    }

    @Test
    public void listFiltersLoadsMoreSearchesAndOpensTheDetail() {
        AppointmentActivity a = open(AppointmentActivity.class, new Intent());
        // Unfiltered, u1001 sees a3, which it started, and a2, which waits for its approval, as
        // the two filters below confirm.
        waitFor(() -> ids(a).equals(Arrays.asList("a3", "a2")));
        ExpandTabView tabs = (ExpandTabView) a.findViewById(R.id.ETV_expandtabview);
        List<String> all = Arrays.asList("a3", "a2");
        // pick takes the tab column and the option: column 0 is whose bookings, 1 the type, 2 the
        // status.
        pick(tabs, 0, 1); // 待我审批
        waitFor(() -> ids(a).equals(Arrays.asList("a2")));
        pick(tabs, 0, 2); // 我发起的
        waitFor(() -> ids(a).equals(Arrays.asList("a3")));
        pick(tabs, 0, 0);
        waitFor(() -> ids(a).equals(all));
        pick(tabs, 1, 1); // 会议室
        waitFor(() -> ids(a).equals(Arrays.asList("a2")));
        pick(tabs, 1, 0);
        waitFor(() -> ids(a).equals(all));
        pick(tabs, 2, 4); // 待办理
        waitFor(() -> ids(a).equals(Arrays.asList("a3")));
        // Twenty more bookings make 22 in all: the first page shows 20, and onLoadMore fetches the
        // remaining two, with a2 last.
        for (int i = 0; i < 20; i++) {
            addBooking("b" + i, 0, "u1001", "u1002", 0);
        }
        // The status filter is cleared first, otherwise the new bookings would be filtered out.
        pick(tabs, 2, 0);
        waitFor(() -> ids(a).size() == 20);
        a.onLoadMore();
        waitFor(() -> ids(a).size() == 22 && ids(a).get(21).equals("a2"));

        ListView list = (ListView) a.findViewById(R.id.XL_appointmentlistView);
        // Item positions run one ahead of the row index, as in the search click at 1 and
        // getItemAtPosition(1) below, so position 21 is row 20, a3, not a2.
        shadowOf(list).performItemClick(21);
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals("a3", opened.getStringExtra("audit_id"));
        assertEquals(1, opened.getIntExtra("creater_id", -1));

        a.findViewById(R.id.rl_search_layout).performClick();
        // The search screen opens with the intent the list started.
        SearchActivityAppointment search = open(SearchActivityAppointment.class, shadowOf(a).getNextStartedActivity());
        ((EditText) search.findViewById(R.id.edt_search)).setText("篮球");
        search.findViewById(R.id.tv_confirm).performClick();
        ListView found = (ListView) search.findViewById(R.id.searchlistView);
        waitFor(() -> rows(found, (Appointment i) -> i.getId()).equals(Arrays.asList("a3")));
        shadowOf(found).performItemClick(1);
        opened = shadowOf(search).getNextStartedActivity();
        assertEquals("a3", opened.getStringExtra("appoint_id"));
        // Search results open the detail through appoint_id with TYPETYPE 1, where the list passes
        // audit_id with 0.
        assertEquals(1, opened.getIntExtra("TYPETYPE", 0));
    }

    @Test
    public void newBookingFromTheMenuAppearsInTheListWithItsApprover() {
        AppointmentActivity a = open(AppointmentActivity.class, new Intent());
        waitFor(() -> ids(a).size() == 2);
        // The operate icon opens a menu popup whose venue-booking entry starts the form for result
        // with code 100.
        a.findViewById(R.id.iv_operate).performClick();
        popup(R.id.txt_venue_booking).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        AppointmentLevelTwo1 form = open(AppointmentLevelTwo1.class, started.intent);
        assertEquals("场馆预约", text(form, R.id.tv_public_title));
        ((EditText) form.findViewById(R.id.appoint_place)).setText("报告厅");
        ((EditText) form.findViewById(R.id.appoint_begin)).setText("2025-05-01 09:00");
        ((EditText) form.findViewById(R.id.appoint_end)).setText("2025-05-01 12:00");
        ((EditText) ((LinearLayout) form.findViewById(R.id.appoint_template)).getChildAt(0)).setText("讲座");
        form.findViewById(R.id.appoint_auditer).performClick();
        // Code 10 is the form's approver picker; u1003 becomes the single approver.
        picks(form, 10, ContactsActivity.class, "u1003");
        form.findViewById(R.id.tv_public_send).performClick();
        waitForToast("预约已提交");
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The place is unique in the table, so it finds the booking just sent.
        JSONObject booking = server.find("appointments", "place", "报告厅");
        assertEquals(1, booking.getIntValue("type_id"));
        assertEquals("讲座", booking.getJSONArray("template").getJSONObject(0).getString("value"));
        assertEquals("u1003", booking.getJSONArray("auditer_list").getJSONObject(0).getString("user_id"));

        // Handing the form's result back makes the list reload; the new booking takes position 1,
        // the first row, and carries its approver's name.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitFor(() -> ids(a).size() == 3);
        AppointmentItem row = (AppointmentItem) ((ListView) a.findViewById(R.id.XL_appointmentlistView)).getItemAtPosition(1);
        assertEquals(booking.getString("id"), row.getId());
        assertEquals("王强", row.getAudit_user_name());
    }

    @Test
    public void aBookingNeedsPlaceTimesAndApproverAndAFreeSlot() {
        AppointmentLevelTwo1 form = open(AppointmentLevelTwo1.class, new Intent().putExtra("appointmentType", 0));
        // Type 0 builds a template of five fields.
        assertEquals(5, ((LinearLayout) form.findViewById(R.id.appoint_template)).getChildCount());
        // The checks come in a fixed order: place and times, end after begin, approver, then a
        // free slot; each send below clears one of them.
        form.findViewById(R.id.tv_public_send).performClick();
        waitForToast("请填写地点和使用时间");
        ((EditText) form.findViewById(R.id.appoint_place)).setText("行政楼301会议室");
        ((EditText) form.findViewById(R.id.appoint_begin)).setText("2025-04-01 10:00");
        ((EditText) form.findViewById(R.id.appoint_end)).setText("2025-04-01 09:30");
        form.findViewById(R.id.tv_public_send).performClick();
        waitForToast("结束时间须晚于开始时间");
        ((EditText) form.findViewById(R.id.appoint_end)).setText("2025-04-01 12:00");
        form.findViewById(R.id.tv_public_send).performClick();
        waitForToast("请选择审批人");
        form.findViewById(R.id.appoint_auditer).performClick();
        picks(form, 10, ContactsActivity.class, "u1002");
        form.findViewById(R.id.tv_public_send).performClick();
        // 10:00-12:00 overlaps a2, so the send is refused: the form stays open and the table keeps
        // its three seed rows.
        waitForToast("该时段已被预约"); // a2 holds 09:00-11:00
        assertFalse(form.isFinishing());
        assertEquals(3, server.table("appointments").size());
    }

    @Test
    public void detailShowsFieldsTemplateApproversAndStatus() {
        // Viewed by u1001, the owner, with one approver done and one pending.
        AppointmentDetailsActivity d = detail("a3");
        assertEquals("体育馆", text(d, R.id.txt_place));
        assertEquals("待办理", text(d, R.id.txt_app_status_text));
        assertEquals("60", text(d, R.id.txt_numPerson));
        assertEquals("音响", text(d, R.id.txt_usedevice));
        // The details toggle reveals the extra layouts hidden at first.
        d.findViewById(R.id.txt_showdetail).performClick();
        assertTrue(shown(d, R.id.layout3) && shown(d, R.id.layout5));
        ListAdapter approvers = ((ListView) d.findViewById(R.id.listview)).getAdapter();
        // The rows are built straight from the adapter, without the list laying them out.
        View first = approvers.getView(0, null, null), second = approvers.getView(1, null, null);
        assertEquals("王强同意", text(first, R.id.tv_travel_name) + text(first, R.id.tv_state));
        assertEquals("刘洋待办理", text(second, R.id.tv_travel_name) + text(second, R.id.tv_state));
        assertEquals(View.VISIBLE, second.findViewById(R.id.approve_reminder).getVisibility()); // mine: hasten
        assertTrue(shown(d, R.id.rl_cancel_speak)); // mine and agreed: may be voided
        assertFalse(shown(d, R.id.rl_appoint_agree) || shown(d, R.id.rl_appoint_cancel));

        AppointmentDetailsActivity meeting = detail("a2"); // waits for me
        meeting.findViewById(R.id.txt_showdetail).performClick();
        assertEquals("教研室主任会议", text(meeting, R.id.txt_meetname));
        assertTrue(shown(meeting, R.id.layout6));
        assertEquals("审批中", text(meeting, R.id.txt_app_status_text));
        assertTrue(shown(meeting, R.id.rl_appoint_agree) && shown(meeting, R.id.rl_appoint_disagree)
                && shown(meeting, R.id.rl_appoint_transfer));
        assertFalse(shown(meeting, R.id.rl_cancel_speak));
    }

    /**
     * The same lookup as the Activity overload, for adapter rows and other views.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void aMeetingRoomGoesThroughApproversToItsHandler() {
        // u1001 is a2's first approver.
        AppointmentDetailsActivity d = detail("a2");
        d.findViewById(R.id.rl_appoint_agree).performClick();
        assertEquals(View.GONE, popup(R.id.rl_admin).getVisibility()); // not the last approver
        // Instead of finishing, the approver names the next one: status stays 0 and u1004 fills
        // step 1.
        popup(R.id.layout_executer).performClick();
        picks(d, 10, ContactsActivity.class, "u1004");
        popup(R.id.sure).performClick();
        waitForToast("审批成功");
        assertEquals(0, stored("a2").getIntValue("status"));
        assertEquals("u1004", steps("a2").getJSONObject(1).getString("user_id"));

        as("u1004"); // a school leader names the handler
        AppointmentDetailsActivity leader = detail("a2");
        // As the last approver, u1004 gets the handler choice, and confirming without a handler is
        // refused.
        leader.findViewById(R.id.rl_appoint_agree).performClick();
        assertEquals(View.VISIBLE, popup(R.id.rl_admin).getVisibility());
        // The same sure view is clicked twice, so the popup has to stay open after the refused
        // confirm and across the pick.
        View sure = popup(R.id.sure);
        sure.performClick();
        waitForToast("请选择办理人");
        popup(R.id.rl_admin).performClick();
        // 8888 is the handler picker, answered with u1006.
        picks(leader, 8888, ContactXiaoLingDaoShiActivity.class, "u1006");
        sure.performClick();
        // Waits on the server first, then on the screen's refresh.
        waitFor(() -> stored("a2").getIntValue("status") == 60);
        waitFor(() -> "待办理".equals(text(leader, R.id.txt_app_status_text)));

        as("u1006");
        AppointmentDetailsActivity handler = detail("a2");
        handler.findViewById(R.id.rl_appoint_agree).performClick();
        popup(R.id.sure).performClick();
        waitFor(() -> "已办理".equals(text(handler, R.id.txt_app_status_text)));
        // The handler's entry sits at step 2, after the two approvers.
        assertEquals(70, steps("a2").getJSONObject(2).getIntValue("statu"));
    }

    @Test
    public void handleVoidRefuseCancelAndPassOn() {
        as("u1006");
        // u1006 handles a3 through the handling button rather than agree.
        AppointmentDetailsActivity handler = detail("a3");
        handler.findViewById(R.id.rl_appoint_banli).performClick();
        popup(R.id.sure).performClick();
        waitForToast("办理成功");
        assertEquals(70, stored("a3").getIntValue("status"));

        as("u1001");
        AppointmentDetailsActivity mine = detail("a3");
        // Voiding asks for confirmation in an AlertDialog first.
        mine.findViewById(R.id.rl_cancel_speak).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("预约作废成功");
        assertEquals(50, stored("a3").getIntValue("status"));

        AppointmentDetailsActivity meeting = detail("a2");
        meeting.findViewById(R.id.rl_appoint_disagree).performClick();
        // The refusal popup comes prefilled with 不同意 as its note.
        assertEquals("不同意", ((EditText) popup(R.id.content)).getText().toString());
        popup(R.id.sure).performClick();
        waitFor(() -> "不同意".equals(text(meeting, R.id.txt_app_status_text)));
        // The refusal is marked on u1001's own step, step 0 of a2.
        assertEquals(20, steps("a2").getJSONObject(0).getIntValue("statu"));

        // a8 is u1001's own with one untouched step, so cancelling is offered; its popup confirms
        // with confirm instead of sure.
        addBooking("a8", 0, "u1001", "u1003", 0);
        AppointmentDetailsActivity untouched = detail("a8");
        untouched.findViewById(R.id.rl_appoint_cancel).performClick();
        popup(R.id.confirm).performClick();
        waitForToast("预约取消成功");
        assertEquals(30, stored("a8").getIntValue("status"));

        // a9 belongs to u1002, with u1003 already at 10 and u1001 pending at step 1, so u1001 may
        // pass it on.
        addBooking("a9", 0, "u1002", "u1003", 10, "u1001", 0);
        AppointmentDetailsActivity turn = detail("a9");
        turn.findViewById(R.id.rl_appoint_transfer).performClick();
        popup(R.id.layout_executer).performClick();
        picks(turn, 10, ContactsActivity.class, "u1005");
        popup(R.id.close).performClick(); // closed unsent: the next popup starts without that pick
        turn.findViewById(R.id.rl_appoint_transfer).performClick();
        popup(R.id.sure).performClick();
        waitForToast("请选择下一个审批人");
        popup(R.id.layout_executer).performClick();
        picks(turn, 10, ContactsActivity.class, "u1004");
        popup(R.id.sure).performClick();
        waitForToast("审批成功");
        // Passing on marks u1001's step and puts the chosen approver at step 2.
        assertEquals(40, steps("a9").getJSONObject(1).getIntValue("statu"));
        assertEquals("u1004", steps("a9").getJSONObject(2).getString("user_id"));
    }

    @Test
    public void theBookerReplacesAndHastensTheApproverAndStaleActionsAreRefused() {
        addBooking("a9", 0, "u1002", "u1003", 10, "u1001", 0);
        // Opened while u1001 is still the pending approver and kept to act on later.
        AppointmentDetailsActivity stale = detail("a9");
        as("u1002");
        AppointmentDetailsActivity mine = detail("a9");
        assertFalse(shown(mine, R.id.rl_appoint_cancel)); // someone acted already
        // The owner swaps the pending approver at step 1 from u1001 to u1005.
        mine.findViewById(R.id.rl_appoint_transfer).performClick();
        popup(R.id.layout_executer).performClick();
        picks(mine, 10, ContactsActivity.class, "u1005");
        popup(R.id.sure).performClick();
        waitFor(() -> "u1005".equals(steps("a9").getJSONObject(1).getString("user_id")));
        // Waiting on the rebuilt row's name makes sure the reminder clicked below belongs to the
        // refreshed chain.
        waitFor(() -> "陈静".equals(text(((ListView) mine.findViewById(R.id.listview)).getAdapter().getView(1, null, null), R.id.tv_travel_name)));
        ((ListView) mine.findViewById(R.id.listview)).getAdapter().getView(1, null, null)
                .findViewById(R.id.approve_reminder).performClick();
        waitForToast("催办成功");
        // The hasten row names the new approver.
        assertEquals("u1005", server.table("hastens").getJSONObject(0).getString("executer_id"));

        as("u1001"); // no longer the approver
        // The old screen still offers refusal, but the request is turned down because u1001 no
        // longer holds the pending step, and the status stays 0.
        stale.findViewById(R.id.rl_appoint_disagree).performClick();
        popup(R.id.sure).performClick();
        waitForToast("该预约不需要您处理");
        assertEquals(0, stored("a9").getIntValue("status"));

        // With the server stopped, a newly opened list shows its load-failure layout.
        server.stop();
        AppointmentActivity offline = open(AppointmentActivity.class, new Intent());
        waitFor(() -> shown(offline, R.id.layout_load_fail));
    }

    @Test
    public void followChatAndApproversList() {
        AppointmentDetailsActivity d = detail("a3");
        // Following is a toggle: the first tap adds a concerns row, the second removes it.
        d.findViewById(R.id.txt_guanzhu).performClick();
        waitForToast("关注成功");
        assertEquals("60", server.table("concerns").getJSONObject(0).getString("source_type"));
        AppointmentActivity list = open(AppointmentActivity.class, new Intent());
        waitFor(() -> ids(list).equals(Arrays.asList("a3", "a2"))); // the start's page, before it can land after the filter's
        // Option 4 of column 0 keeps only followed bookings.
        pick((ExpandTabView) list.findViewById(R.id.ETV_expandtabview), 0, 4); // 我关注的
        waitFor(() -> ids(list).equals(Arrays.asList("a3")));
        d.findViewById(R.id.txt_guanzhu).performClick();
        waitForToast("取消关注");
        assertTrue(server.table("concerns").isEmpty());

        d.findViewById(R.id.rl_appoint_speak).performClick();
        Intent chat = shadowOf(d).getNextStartedActivity();
        assertEquals("a3", chat.getStringExtra("speak_id"));
        assertEquals(6, chat.getIntExtra("speak_type", 0));
        ChatActivity talk = open(ChatActivity.class, chat);
        ((EditText) talk.findViewById(R.id.chat_input)).setText("场地需要提前布置");
        // The message lands in the speaks table, which u1003's list then counts below.
        talk.findViewById(R.id.chat_send).performClick();
        waitFor(() -> server.table("speaks").size() == 1);
        as("u1003");
        AppointmentActivity other = open(AppointmentActivity.class, new Intent());
        waitFor(() -> ids(other).equals(Arrays.asList("a3", "a1"))); // passed on by him, his own
        // Position 1 is the first row, a3.
        AppointmentItem row = (AppointmentItem) ((ListView) other.findViewById(R.id.XL_appointmentlistView)).getItemAtPosition(1);
        // u1001's message counts as one unread comment for u1003.
        assertEquals(1, row.getComm_count());
        assertTrue(row.isComm_unread());
        ListView rowsOfOther = (ListView) other.findViewById(R.id.XL_appointmentlistView);
        // Built with the list as parent, so the row's own click targets can be tapped without
        // opening the detail.
        View first = rowsOfOther.getAdapter().getView(1, null, rowsOfOther);
        first.findViewById(R.id.speak_layout).performClick();
        assertEquals("a3", shadowOf(other).getNextStartedActivity().getStringExtra("speak_id"));
        first.findViewById(R.id.favourite).performClick();
        waitForToast("关注成功");
        assertEquals("u1003", server.table("concerns").getJSONObject(0).getString("u_id"));
        // is_speak makes the detail forward straight to the chat screen.
        AppointmentDetailsActivity speaking = open(AppointmentDetailsActivity.class,
                new Intent().putExtra("audit_id", "a3").putExtra("is_speak", true));
        assertEquals(ChatActivity.class.getName(), shadowOf(speaking).getNextStartedActivity().getComponent().getClassName());

        // The detail's operate icon opens the approvers list for a3.
        d.findViewById(R.id.iv_operate).performClick();
        Intent people = shadowOf(d).getNextStartedActivity();
        ApprovalPersonListActivity3 approvers = open(ApprovalPersonListActivity3.class, people);
        ListView rows = (ListView) approvers.findViewById(R.id.listview);
        // The adapter may still be null until the reply arrives; a3 has two approval steps.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
    }
}
