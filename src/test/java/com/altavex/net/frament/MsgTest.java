/*
 * Checks the staff home's Messages tab and the NoticeService under Robolectric: the latest-notice
 * header card, the message rows, what each row opens, and how rows are swiped away or cleared.
 * Every test starts as zhangwei through signIn. It then either writes notification rows straight
 * into ChatProvider with keep, or runs NoticeService so that pushes arrive after post or after
 * other screens send items. The helpers reach the tab through HomeActivity's first fragment, so
 * openHome must run before tab, header, list, adapter or row. Results are checked on screen and,
 * through stored, in the provider's rows.
 */
package com.altavex.net.frament;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.StandInTestBase;
import com.altavex.net.activity.ApprovalDetailActivity;
import com.altavex.net.activity.ApprovalNoticeDetailActivity;
import com.altavex.net.activity.HomeActivity;
import com.altavex.net.activity.LoginActivity;
import com.altavex.net.activity.MeetingDetailActivity;
import com.altavex.net.activity.NewNoticeActivity;
import com.altavex.net.activity.NewReportActivity;
import com.altavex.net.activity.NoticeActivity;
import com.altavex.net.activity.NoticeDetailActivity;
import com.altavex.net.activity.ReportDetialActivity;
import com.altavex.net.activity.SearchActivityMsg;
import com.altavex.net.activity.SystemSettingActivity;
import com.altavex.net.activity.TaskDetailAcitivity;
import com.altavex.net.appointment.activity.AppointmentDetailsActivity;
import com.altavex.net.appointment.activity.AppointmentLevelTwo1;
import com.altavex.net.bean.ContactUserInfo;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.db.ChatProvider;
import com.altavex.net.service.NoticeService;
import com.altavex.net.smack.SmackImpl;
import com.altavex.net.util.SPUtils;
import com.altavex.net.widget.swipemenulistview.SlideAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import static com.altavex.net.StartWalk.start;
import static com.altavex.net.activity.ContactsActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Messages tab (the staff home's first tab) and the notifications the server pushes over XMPP. */
public class MsgTest extends StandInTestBase {

    /**
     * Application context shared by SPUtils, by the content resolver calls in keep and stored, and
     * by the settings checks.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private HomeActivity home;
    /**
     * Last date value handed out by keep; it is pre-incremented, so the rows of one test get dates
     * 1, 2, 3 in the order they are kept.
     */
    private int date;

    @Before
    public void signIn() {
        // Makes the users row for zhangwei the app's current user and stores the same account in
        // preferences. Permissions 98 is binary 1100010, and the permission test replaces it with
        // 5 (binary 101), which shares no bit with it.
        AppLoader.getInstance().setmUserInfo(JSON.toJavaObject(server.find("users", "login_id", "zhangwei"), UserInfo.class));
        SPUtils.put(app, "account", "zhangwei");
        SPUtils.put(app, "password", "123456");
        SPUtils.put(app, "permissions", 98);
    }

    private void openHome() {
        // Extra user_role 0, and setup() runs the activity through create, start and resume so the
        // tab's fragment exists at once.
        home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("user_role", 0)).setup().get();
    }

    private MsgFragment tab() {
        // Index 0 is taken to be the Messages fragment; any helper below fails with a
        // ClassCastException if another fragment comes first.
        return (MsgFragment) home.getSupportFragmentManager().getFragments().get(0);
    }

    /** A view of the list's header (the latest-notice card and the search bar). */
    private View header(int id) {
        // The header layout is read by reflection from the fragment's private field msgLayout, so
        // renaming that field breaks every header lookup.
        return ((View) ReflectionHelpers.getField(tab(), "msgLayout")).findViewById(id);
    }

    private ListView list() {
        return (ListView) tab().getView().findViewById(R.id.msglistView);
    }

    private SlideAdapter adapter() {
        // A ListView with header views wraps its adapter in a HeaderViewListAdapter; unwrapping
        // gives the SlideAdapter, whose count leaves the header out.
        return (SlideAdapter) ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
    }

    /** The message row with this title, as the adapter makes it. */
    private View row(String title) {
        // Each row is built fresh with getView(i, null, list), so rows scrolled off screen are
        // found too, and each build shows the adapter's current data.
        for (int i = 0; i < adapter().getCount(); i++) {
            View row = adapter().getView(i, null, list());
            if (title.equals(text(row, R.id.recent_list_item_name))) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private Intent next() {
        // Pops the next queued started-activity intent, or null when none is queued; each call
        // consumes one, so repeated checks need new starts.
        return shadowOf(home).getNextStartedActivity();
    }

    private static void assertOpens(Intent intent, Class<?> screen, String key, String value) {
        // Compares the target class name and one string extra; an intent without a component
        // throws here rather than failing an assert.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getStringExtra(key));
    }

    /** A notification kept for a user as a push leaves it: unread, under its item's id. */
    private void keep(String userId, int type, String target, String title) {
        JSONObject data = new JSONObject();
        data.put("target_id", target);
        data.put("msg_type", type);
        data.put("msg_title", title);
        data.put("msg_content", "");
        ContentValues row = new ContentValues();
        row.put("jid", target);
        // The JSONObject's toString supplies the inner JSON text, wrapped under a data key.
        row.put("message", "{\"data\":" + data + "}");
        row.put("type", 151);
        row.put("read", 0);
        row.put("user_id", userId);
        row.put("date", ++date);
        app.getContentResolver().insert(ChatProvider.CONTENT_URI, row);
    }

    private int stored(String where) {
        // The where text goes in as a raw selection with no arguments, and null selects every row;
        // try-with-resources closes the cursor after counting.
        try (Cursor c = app.getContentResolver().query(ChatProvider.CONTENT_URI, null, where, null, null)) {
            return c.getCount();
        }
    }

    /** Another user's request to the office API (form fields as name, value pairs). */
    private static void post(String key, String... fields) throws Exception {
        // Fields come in name, value pairs, so an odd count runs past the array. Example: ("u_id",
        // "u1002", "type", "2") gives u_id=u1002&type=2, with only the values URL-encoded as
        // UTF-8.
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        // The key names the endpoint under v1/app/, and setDoOutput(true) makes HttpURLConnection
        // send the body as a POST.
        HttpURLConnection http = (HttpURLConnection) new URL("http://oa.campus.example/v1/app/" + key).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Anything but HTTP 200 fails the test; the response stream is then closed to finish the
        // exchange.
        assertEquals(200, http.getResponseCode());
        http.getInputStream().close();
    }

    /** The start of the NoticeService that the screens asked for (the login starts another service too). */
    private static Intent started(Activity a) {
        // Each getNextStartedService call consumes one queued start, so the starts of other
        // services are skipped and dropped on the way to the NoticeService start.
        Intent start;
        do {
            start = shadowOf(a).getNextStartedService();
        } while (!NoticeService.class.getName().equals(start.getComponent().getClassName()));
        return start;
    }

    private static ServiceController<NoticeService> run(Intent start) {
        // Creates the service and delivers the start with flags 0 and start id 1, then waits until
        // its mConnectingThread field is null before returning.
        ServiceController<NoticeService> service = Robolectric.buildService(NoticeService.class, start).create().startCommand(0, 1);
        waitFor(() -> ReflectionHelpers.getField(service.get(), "mConnectingThread") == null);
        return service;
    }

    @Test
    public void tabShowsTheLatestNoticeAndOpensItsScreens() {
        // The created_time is changed on the notices row before the home opens, so the header
        // loads the changed row.
        server.find("notices", "notice_id", "1").put("created_time", "2025-03-05 09:00:00");
        openHome();
        // The card is filled after the tab loads, so the test waits for it to become visible
        // before reading its title.
        waitFor(() -> header(R.id.msg_header).getVisibility() == View.VISIBLE);
        assertEquals("关于2025年春季学期开学安排的通知", text(header(R.id.msg_header), R.id.tv_notice_title));
        assertEquals(View.VISIBLE, header(R.id.iv_notice_tag).getVisibility());
        header(R.id.msg_header).performClick();
        assertOpens(next(), NoticeDetailActivity.class, "notice_id", "1");
        header(R.id.tv_notice_more).performClick();
        assertEquals(NoticeActivity.class.getName(), next().getComponent().getClassName());
        // Opening the full notice list also stores the latest notice id "1" in preferences.
        assertEquals("1", SPUtils.get(app, "notice_id", ""));
        header(R.id.search_layout).performClick();
        assertEquals(SearchActivityMsg.class.getName(), next().getComponent().getClassName());
        tab().getView().findViewById(R.id.iv_operate).performClick();
        // With permissions 98 the operate button shows and opens NewNoticeActivity with
        // usertype_bgs "1".
        assertOpens(next(), NewNoticeActivity.class, "usertype_bgs", "1");
    }

    @Test
    public void noNewNoticeButtonWithoutItsPermissionBitAndNoCardWithoutNotices() {
        SPUtils.put(app, "permissions", 5);
        // Emptying the notices table leaves the header card hidden and the empty text showing.
        server.table("notices").clear();
        openHome();
        waitFor(() -> "没有通知".equals(text(tab().getView(), R.id.tv_empty)));
        assertEquals(View.GONE, tab().getView().findViewById(R.id.iv_operate).getVisibility());
        assertEquals(View.GONE, header(R.id.msg_header).getVisibility());
    }

    @Test
    public void noticeServiceLogsInAndAPushIsListedUnreadUntilLogout() throws Exception {
        openHome();
        // Opening the home screen is what requests the NoticeService start that started finds and
        // run executes.
        ServiceController<NoticeService> service = run(started(home));
        assertTrue(SmackImpl.getInstance().isAuthenticated());
        // lina (u1002) files a report addressed only to zhangwei (u1001), and the push for it
        // becomes the tab's single row, titled after the sender.
        post("addworkreport", "u_id", "u1002", "u_name", "李娜", "title", "本周工作", "content", "完成教案", "type", "2",
                "receiver_list", "[{\"user_id\":\"u1001\",\"user_name\":\"张伟\"}]");
        waitFor(() -> adapter().getCount() == 1);
        View row = row("李娜的汇报");
        assertEquals("本周工作", text(row, R.id.recent_list_item_msg));
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_msg_tag).getVisibility());
        // The stored push is kept unread for u1001 under jid r3.
        assertEquals(1, stored("user_id = 'u1001' AND read = 0 AND jid = 'r3'"));
        service.destroy();
        // Destroying the service ends the XMPP session, so SmackImpl is no longer authenticated.
        assertFalse(SmackImpl.getInstance().isAuthenticated());
    }

    /** The contact lina (u1002) as the contact pickers hand her back. */
    private Intent lina() {
        // The picker result carries an ArrayList of ContactUserInfo built from the contacts row
        // u1002, under the key select_contact.
        return new Intent().putExtra("select_contact", new ArrayList<>(Arrays.asList(
                JSON.toJavaObject(server.find("contacts", "id", "u1002"), ContactUserInfo.class))));
    }

    @Test
    public void pushesToALoggedOutUserArriveAtHerNextLoginAndOpenTheirItems() {
        HomeActivity his = start("zhangwei", "123456", false);
        ServiceController<NoticeService> service = run(started(his));
        // zhangwei books a room with lina as auditor and sends a report to lina, so each send
        // should push one item to her while she is logged out.
        AppointmentLevelTwo1 booking = open(AppointmentLevelTwo1.class, new Intent().putExtra("appointmentType", 0));
        ((EditText) booking.findViewById(R.id.appoint_place)).setText("行政楼302会议室");
        ((EditText) booking.findViewById(R.id.appoint_begin)).setText("2025-06-03 09:00");
        ((EditText) booking.findViewById(R.id.appoint_end)).setText("2025-06-03 11:00");
        booking.findViewById(R.id.appoint_auditer).performClick();
        // The picker intent that the auditor button started is answered with RESULT_OK and lina.
        shadowOf(booking).receiveResult(shadowOf(booking).getNextStartedActivity(), Activity.RESULT_OK, lina());
        booking.findViewById(R.id.tv_public_send).performClick();
        waitForToast("预约已提交");
        NewReportActivity report = open(NewReportActivity.class, new Intent().putExtra("report_type", 2));
        ((EditText) report.findViewById(R.id.report_new_title)).setText("第十周周报");
        ((EditText) report.findViewById(R.id.report_new_content)).setText("完成期中考试安排。");
        report.findViewById(R.id.report_new_receivers).performClick();
        shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivity(), Activity.RESULT_OK, lina());
        report.findViewById(R.id.tv_public_send).performClick();
        waitFor(report::isFinishing);
        his.findViewById(R.id.logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // Confirming logout stops NoticeService and opens LoginActivity; the service controller is
        // then destroyed so that the first session ends before lina logs in.
        assertEquals(NoticeService.class.getName(), shadowOf(his).getNextStoppedService().getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), shadowOf(his).getNextStartedActivity().getComponent().getClassName());
        service.destroy();

        server.find("users", "login_id", "lina").put("is_modify_pwd", 0); // her password needs no change first
        home = start("lina", "654321", false);
        run(started(home));
        // Both items pushed while lina was away show up as rows after her login.
        waitFor(() -> adapter().getCount() == 2);
        row("张伟的预约").findViewById(R.id.front).performClick();
        // A one-slot array lets the lambda store the intent it polled, since a local captured by a
        // lambda must be effectively final.
        Intent[] opened = new Intent[1];
        waitFor(() -> (opened[0] = next()) != null);
        // Each intent is opened as a real activity, and the detail screens must show the booked
        // place and the report body loaded for the item.
        AppointmentDetailsActivity detail = open(AppointmentDetailsActivity.class, opened[0]);
        waitFor(() -> "行政楼302会议室".equals(text(detail.getWindow().getDecorView(), R.id.txt_place)));
        row("张伟的汇报").findViewById(R.id.front).performClick();
        waitFor(() -> (opened[0] = next()) != null);
        ReportDetialActivity read = open(ReportDetialActivity.class, opened[0]);
        waitFor(() -> text(read.getWindow().getDecorView(), R.id.report_detail_body).contains("完成期中考试安排。"));
    }

    @Test
    public void wrongPasswordLogsNothingIn() {
        // The account and password extras go to the service directly, and with a wrong password
        // the session stays unauthenticated after the connect thread ends.
        run(new Intent().putExtra("account", "zhangwei").putExtra("password", "wrong"));
        assertFalse(SmackImpl.getInstance().isAuthenticated());
    }

    @Test
    public void aRowOpensItsItemByTypeAfterThePermissionCheckAndIsThenRead() {
        // Approval 1 is copied as approval 9 with audit_type_id 26, so the two type-2 rows open
        // different screens: audit 1 opens ApprovalDetailActivity and audit 9 opens
        // ApprovalNoticeDetailActivity.
        JSONObject noticeApproval = (JSONObject) server.find("approvals", "audit_id", "1").clone();
        noticeApproval.put("audit_id", "9");
        noticeApproval.put("audit_type_id", "26");
        server.table("approvals").add(noticeApproval);
        // Each case is msg_type, target id, the screen expected to open, and the extra key that
        // carries the id.
        Object[][] cases = {{1, "t1", TaskDetailAcitivity.class, "task_id"}, {2, "1", ApprovalDetailActivity.class, "audit_id"},
                {2, "9", ApprovalNoticeDetailActivity.class, "audit_id"}, {3, "m2", MeetingDetailActivity.class, "id"},
                {4, "2", NoticeDetailActivity.class, "notice_id"}, {5, "r2", ReportDetialActivity.class, "report_id"},
                {6, "a3", AppointmentDetailsActivity.class, "appoint_id"}};
        for (Object[] c : cases) {
            keep("u1001", (Integer) c[0], (String) c[1], "item " + c[1]);
        }
        openHome();
        // All seven kept rows belong to u1001, so the list waits for all of them.
        waitFor(() -> adapter().getCount() == cases.length);
        for (Object[] c : cases) {
            row("item " + c[1]).findViewById(R.id.front).performClick();
            Intent[] opened = new Intent[1];
            // The screen opens only after the permission check ends, so the test waits for the
            // started intent.
            waitFor(() -> (opened[0] = next()) != null);
            assertOpens(opened[0], (Class<?>) c[2], (String) c[3], (String) c[1]);
            // Opening an item marks its stored row read (read = 1).
            assertEquals(1, stored("read = 1 AND jid = '" + c[1] + "'"));
        }
        // A row built again after its item was read hides its unread tag.
        waitFor(() -> row("item r2").findViewById(R.id.iv_msg_tag).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void anItemTheUserMayNotOpenStaysClosedAndOthersMessagesAreNotListed() {
        // t3 is kept for u1001 and r2 for another user; only t3 is listed, and opening it is
        // refused with a toast while no screen starts.
        keep("u1001", 1, "t3", "item t3");
        keep("u1002", 5, "r2", "item r2");
        openHome();
        waitFor(() -> adapter().getCount() == 1);
        row("item t3").findViewById(R.id.front).performClick();
        waitForToast("当前页面已过期");
        assertNull(next());
    }

    @Test
    public void swipingARowShowsDeleteWhichRemovesIt() {
        keep("u1001", 5, "r2", "item r2");
        keep("u1002", 5, "r1", "item r1");
        openHome();
        ListView list = list();
        // Two children means the header plus the one row for u1001, so child 1 is that row.
        waitFor(() -> list.getChildCount() == 2);
        ViewGroup row = (ViewGroup) list.getChildAt(1);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The touch goes down 10 px inside the right edge and moves left in 30 px steps. Example:
        // with width 480 the moves are at 440, 410 and so on down to 20, and the touch lifts at x
        // 0.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getWidth() - 10, y, 0));
        for (int x = row.getWidth() - 40; x > 0; x -= 30) {
            // t += 10 gives each move a later event time than the one before.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 0, y, 0));
        View delete = row.findViewById(R.id.delete);
        // After the swipe the row's last child is translated left by the delete button's width,
        // within 0.5 px, which uncovers the button.
        assertEquals(-delete.getWidth(), row.getChildAt(row.getChildCount() - 1).getTranslationX(), 0.5);
        delete.performClick();
        waitFor(() -> adapter().getCount() == 0);
        // Deleting removes only u1001's row; the row kept for u1002 stays in the provider.
        assertEquals(1, stored("user_id = 'u1002'"));
    }

    @Test
    public void clearingStoredMessagesInTheSettingsEmptiesTheList() {
        keep("u1001", 5, "r2", "item r2");
        keep("u1001", 3, "m2", "item m2");
        openHome();
        waitFor(() -> adapter().getCount() == 2);
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_clear_message).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        waitFor(() -> adapter().getCount() == 0);
        // Clearing in the settings empties the whole provider, not just the listed rows.
        assertEquals(0, stored(null));
    }
}
