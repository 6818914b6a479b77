/*
 * session() rewrites a launch's times relative to the clock, so each rule sees sign-in open, not
 * yet open, or late. stand() sets the GPS fix, and the location engine reports it only as time
 * passes. That is why location-driven waits use passUntil, while the others use waitFor. record()
 * reads S003's sign record for a launch from the server. The AutoSignService tests read
 * notification 1 and the Intent it opens.
 */
package com.zalmevex.school.sign;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.altavex.net.activity.HomeActivity;
import com.zalmevex.school.sign.activity.AttendanceSignActivity;
import com.zalmevex.school.sign.activity.MySignActivity;
import com.zalmevex.school.sign.activity.ScheduleQueryActivity;
import com.zalmevex.school.sign.activity.ShowSignActivity;
import com.zalmevex.school.sign.activity.SignAdressListActivity;
import com.zalmevex.school.sign.bean.SingnAdressBean;
import com.zalmevex.school.sign.service.AutoSignService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.altavex.net.StartWalk.start;
import static com.altavex.net.StartWalk.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing in where one is: the rooms open near me, a session's sign-in, attendance in and out, and
 * the automatic sign-in of the day's schedule. S003 is a student of 数据结构 (R101, floor 1).
 */
public class SignInTest extends SignTestBase {
    /**
     * Each constant is a {lat, lon} pair. IN_R101 and IN_R102 differ only by 0.0009 degrees of
     * longitude. FAR is 0.01 degrees north and about 0.01 degrees east of both.
     */
    private static final double[] IN_R101 = {39.9, 116.3001}, IN_R102 = {39.9, 116.301}, FAR = {39.91, 116.31};

    @Before
    public void student() {
        login("S003", "王五", "1");
    }

    /** Session 12 (数据结构, R101): sign-in opened minutes ago (negative: from now), class starts in classIn. */
    private void session(int openedAgo, int classIn) {
        session("12", openedAgo, classIn);
    }

    private void session(String launchid, int openedAgo, int classIn) {
        // Example: session(5, 5) sets signTime five minutes ago, courseTime five minutes ahead and
        // endTime 95 minutes ahead. session(-10, 20) puts signTime ten minutes in the future.
        server.find("signin_times", "launchid", launchid).fluentPut("signTime", at(-openedAgo)).fluentPut("courseTime", at(classIn))
                .fluentPut("endTime", at(classIn + 90));
    }

    private static String at(int minutes) {
        // The 60000L makes the product a long, and the pattern drops seconds, so times are kept to
        // the minute.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + minutes * 60000L));
    }

    /** The phone's GPS reading ({lat, lon}); the location engine reports it as time passes. */
    private static void stand(double[] at) {
        fix(at[0], at[1]);
    }

    private JSONObject record(String launchid) {
        // Returns the first record for that launch and S003, or null when there is none.
        return server.table("sign_records").stream().map(x -> (JSONObject) x)
                .filter(r -> r.getString("launchid").equals(launchid) && r.getString("usercode").equals("S003")).findFirst().orElse(null);
    }

    /**
     * Menu position 5 leads to the room list, and position 6 leads to the attendance screen.
     */
    private static Intent entry(int item) {
        ShowSignActivity entry = open(ShowSignActivity.class, null);
        ((ListView) entry.findViewById(R.id.signMenu)).performItemClick(null, item, 0);
        return shadowOf(entry).getNextStartedActivity();
    }

    @Test
    public void roomsOpenNearMeThenSignIn() {
        // The template's course name is changed on the server, so the room row and the sign
        // details must show the new name exactly as stored.
        server.find("sign_templates", "templateid", "1").put("coursename", "Kotlin的nullable类型");
        session(5, 5);
        stand(IN_R101);
        SignAdressListActivity list = open(SignAdressListActivity.class, entry(5));
        ListView rooms = (ListView) list.findViewById(R.id.listView);
        // The room list waits on a location fix, so time must pass. The list has two rows, and the
        // room is row 1.
        passUntil(() -> count(rooms) == 2);
        assertEquals("教学楼101 上课教师: 王明 课程名称: Kotlin的nullable类型", text(row(rooms, 1), R.id.textView) + " "
                + text(row(rooms, 1), R.id.textView2) + " " + text(row(rooms, 1), R.id.textView3));
        rooms.performItemClick(null, 1, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        // The started Intent carries a SingnAdressBean for launch 12.
        assertEquals("12", ((SingnAdressBean) next.getSerializableExtra("bean")).getLaunchid());

        MySignActivity sign = open(MySignActivity.class, next);
        ListView lines = (ListView) sign.findViewById(R.id.listView);
        // The detail list has nine rows once the reply arrives.
        waitFor(() -> count(lines) == 9);
        assertEquals("课程名称: Kotlin的nullable类型", text(row(lines, 1), R.id.title) + " " + text(row(lines, 1), R.id.content));
        Button button = (Button) sign.findViewById(R.id.signBtn);
        button.performClick();
        waitFor(() -> button.getText().toString().equals("签到完成"));
        // After a successful sign-in, the button shows "签到完成" and is no longer clickable.
        assertFalse(button.isClickable());
        // The record shows mode "2" and status "2".
        assertEquals("2 2", record("12").getString("mode") + " " + record("12").getString("status"));
    }

    @Test
    public void theSeededStudentSignsInToHerCourseAfterALogin() {
        // Logs in through the home screen, then enters through its "可视化签到" tile instead of the
        // test's login().
        HomeActivity home = start("2024001", "111111", true);
        session("32", 5, 5);   // 张伟's 算法设计 in R102, class C103
        stand(IN_R102);
        ShowSignActivity menu = open(ShowSignActivity.class, tile(home, "可视化签到"));
        ((ListView) menu.findViewById(R.id.signMenu)).performItemClick(null, 5, 0);
        SignAdressListActivity list = open(SignAdressListActivity.class, shadowOf(menu).getNextStartedActivity());
        ListView rooms = (ListView) list.findViewById(R.id.listView);
        passUntil(() -> count(rooms) == 2);
        assertEquals("上课教师: 张伟 课程名称: 算法设计", text(row(rooms, 1), R.id.textView2) + " " + text(row(rooms, 1), R.id.textView3));
        rooms.performItemClick(null, 1, 0);
        MySignActivity sign = open(MySignActivity.class, shadowOf(list).getNextStartedActivity());
        waitFor(() -> count((ListView) sign.findViewById(R.id.listView)) == 9);
        click(sign, R.id.signBtn);
        waitFor(() -> text(sign, R.id.signBtn).equals("签到完成"));
        // The newest record is the last one in the table.
        JSONObject r = (JSONObject) server.table("sign_records").get(server.table("sign_records").size() - 1);
        assertEquals("32 2024001 2", r.getString("launchid") + " " + r.getString("usercode") + " " + r.getString("status"));
    }

    @Test
    public void noRoomOpenHereOffersARetry() {
        session(5, 5);
        stand(FAR);
        SignAdressListActivity list = open(SignAdressListActivity.class, null);
        // With the fix FAR, the list answers with an alert instead of rows.
        passUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("当前位置附近无正在上课的教室", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        stand(IN_R101);
        // The fix moves into R101 before the alert is confirmed, so the retry finds the room.
        confirm();
        passUntil(() -> count((ListView) list.findViewById(R.id.listView)) == 2);
    }

    @Test
    public void signInRules() {
        // before sign-in opens: the server's message instead of the details
        session(-10, 20);
        // The session opens ten minutes from now, so the details are replaced by the server's
        // message.
        MySignActivity early = open(MySignActivity.class, bean("12"));
        waitFor(() -> text(early, R.id.bases_tip).equals("不在签到时间内"));
        // already signed (S001 in session 11): the details, the button done
        login("S001", "张三", "1");
        MySignActivity done = open(MySignActivity.class, bean("11"));
        waitFor(() -> count((ListView) done.findViewById(R.id.listView)) == 9);
        assertEquals("签到完成", text(done, R.id.signBtn));
        assertFalse(done.findViewById(R.id.signBtn).isClickable());
    }

    @Test
    public void lateSignInAndARefusalOfferARetry() {
        // Sign-in opened 20 minutes ago and class began 5 minutes ago. This is the case that ends
        // in status "3".
        session(20, -5);
        MySignActivity sign = open(MySignActivity.class, bean("12"));
        waitFor(() -> count((ListView) sign.findViewById(R.id.listView)) == 9);
        // Closing the template after the details loaded makes the server refuse the sign-in with
        // an alert.
        server.find("sign_templates", "templateid", "1").put("open", "0");
        click(sign, R.id.signBtn);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("不在签到时间内", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The template is reopened before the alert is confirmed, so the retry succeeds.
        server.find("sign_templates", "templateid", "1").put("open", "1");
        confirm();
        waitFor(() -> text(sign, R.id.signBtn).equals("签到完成"));
        assertEquals("3", record("12").getString("status"));
    }

    private static Intent bean(String launchid) {
        // Only the launchid is set, and the screen loads the rest from the server.
        SingnAdressBean bean = new SingnAdressBean();
        bean.setLaunchid(launchid);
        return new Intent().putExtra("bean", bean);
    }

    /** The attendance screen once its check has answered. */
    private static AttendanceSignActivity attendance(Intent intent) {
        AttendanceSignActivity a = open(AttendanceSignActivity.class, intent);
        // The attendance check depends on the location fix, so time is advanced with passUntil.
        passUntil(() -> count((ListView) a.findViewById(R.id.listView)) == 9);
        return a;
    }

    @Test
    public void attendanceInThenOut() {
        session(5, 5);
        stand(IN_R101);
        AttendanceSignActivity in = attendance(entry(6));
        assertEquals("签到", text(in, R.id.signBtn));
        click(in, R.id.signBtn);
        waitFor(() -> text(in, R.id.signBtn).equals("已签到"));
        assertEquals("签到成功", toast());
        assertEquals("2", record("12").getString("status"));

        // Opening again without an Intent after signing in shows the sign-out label.
        AttendanceSignActivity out = attendance(null);
        assertEquals("签离", text(out, R.id.signBtn));
        click(out, R.id.signBtn);
        waitFor(() -> text(out, R.id.signBtn).equals("已签离"));
        assertEquals("签离成功", toast());
        // A third opening shows the button as already signed out.
        assertEquals("已签离", text(attendance(null), R.id.signBtn));
    }

    @Test
    public void noAttendanceAwayFromTheRoom() {
        session(5, 5);
        stand(FAR);
        open(AttendanceSignActivity.class, null);
        // Away from the room the check only toasts, and no record is written.
        passUntil(() -> "当前位置没有需要考勤的课程".equals(toast()));
        assertNull(record("12"));
    }

    private static Notification notification() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private static String notice() {
        // Gives "" while notification 1 does not exist yet, so the test can poll before the
        // service posts it.
        return notification() == null ? "" : notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** The screen the notification opens. */
    private static Intent opens() {
        return shadowOf(notification().contentIntent).getSavedIntent();
    }

    @Test
    public void autoSignInsideTheRadiusAfterAFixOutside() {
        // Sign-in opened a minute ago and class starts in ten.
        session(1, 10);
        stand(FAR);
        ServiceController<AutoSignService> service = Robolectric.buildService(AutoSignService.class).create();
        waitFor(() -> notice().equals("数据结构已经开始签到！点击签到>>"));
        assertEquals(SignAdressListActivity.class.getName(), opens().getComponent().getClassName());
        // the fix outside: no sign-in, another try in 2 minutes
        passUntil(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 60000);
        // While the fix is FAR, no record exists.
        assertNull(record("12"));
        stand(IN_R101);
        // With the fix inside R101, a later try signs in and the notice changes text.
        passUntil(() -> record("12") != null && notice().equals("数据结构已成功签到！点击查看>>"));
        // An automatic sign-in is stored with mode "6".
        assertEquals("6 2", record("12").getString("mode") + " " + record("12").getString("status"));
        // After the sign-in, the notification opens a screen carrying the bean for launch 12.
        assertEquals("12", ((SingnAdressBean) opens().getSerializableExtra("bean")).getLaunchid());
        service.destroy();
    }

    @Test
    public void remindsBeforeClassWhileSignInIsNotOpen() {
        // Sign-in opens in ten minutes and class starts in fifteen, so the service only reminds.
        session(-10, 15);
        ServiceController<AutoSignService> service = Robolectric.buildService(AutoSignService.class).create();
        waitFor(() -> notice().endsWith("数据结构开始上课，请尽快到教室签到！点击查看课程信息>>"));
        // The reminder opens the timetable screen.
        assertEquals(ScheduleQueryActivity.class.getName(), opens().getComponent().getClassName());
        service.destroy();
    }
}
