/*
 * Checks the video-meeting screens: the lobby VideoConferencingActivity, which counts free pool
 * accounts, and JoinConferencingActivity, which convenes (joinConferencing 0) as host on a free
 * account or joins (1) by meeting ID or shared link. In both cases it then starts the SDK's
 * MeetingActivity with the meeting ID as pcode. Tests read the video_accounts rows vm01 and vm02
 * to see which user holds each account and what password it was given, and edit them to set up
 * busy or interrupted states. The Before hook signs in zhangwei (u1001), who becomes a holder as
 * u1001 in the asserts.
 */
package com.altavex.net.videoconferencing.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.StandInTestBase;
import com.altavex.net.bean.UserInfo;
import com.quanshi.sdk.MeetingActivity;
import com.quanshi.sdk.TangInterface;
import com.quanshi.tangmeeting.util.PermissionsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoConferencingTest extends StandInTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() {
        logIn("zhangwei");
        // Leaves any conference the SDK holds, so each test starts outside a meeting.
        TangInterface.exitConference();
        // With the join page's permissions granted, it does not start PermissionsActivity;
        // refusedPermissionsCloseTheJoinPage denies them to reach that path.
        shadowOf(app).grantPermissions(JoinConferencingActivity.PERMISSIONS);
    }

    private void logIn(String loginId) {
        AppLoader.getInstance().setmUserInfo(JSON.toJavaObject(server.find("users", "login_id", loginId), UserInfo.class));
    }

    private JSONObject account(String id) {
        return server.find("video_accounts", "user_id", id);
    }

    private JoinConferencingActivity open(Intent intent) {
        // setClass sets the component, also for a link intent that has only an action and data.
        return Robolectric.buildActivity(JoinConferencingActivity.class, intent.setClass(app, JoinConferencingActivity.class)).setup().get();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the program to start the given screen and returns its intent. */
    private Intent started(Class<?> screen) {
        // Drains the application's queue of started activities and drops every intent for other
        // screens until one for the given screen turns up.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                next[0] = i;
            }
            return next[0] != null;
        });
        return next[0];
    }

    /** Convenes a meeting (the first free account) and returns the link its share carries. */
    private Uri conveneAndShare() {
        // Convening takes vm01, the first free account, and the share button shows only once the
        // meeting is set up.
        JoinConferencingActivity host = open(new Intent().putExtra("joinConferencing", 0));
        waitFor(() -> host.findViewById(R.id.ll_wechat_share).getVisibility() == View.VISIBLE);
        host.findViewById(R.id.ll_wechat_share).performClick();
        // The started activity is a chooser, and the share intent itself sits inside it under
        // EXTRA_INTENT.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("会议ID:61230001"));
        assertEquals(" 分享完成", ShadowToast.getTextOfLatestToast());
        // The link runs from the first "http" to the end of the text, so it must come last in the
        // share text.
        return Uri.parse(text.substring(text.indexOf("http")));
    }

    @Test
    public void showsFreeAccountsAndDisablesConveningWithNone() {
        // The controller is kept so that pause and resume can later make the lobby reload the
        // counts.
        ActivityController<VideoConferencingActivity> c = Robolectric.buildActivity(VideoConferencingActivity.class).setup();
        VideoConferencingActivity a = c.get();
        // Both pool accounts start free, so the count reads 2 and convening is clickable.
        waitFor(() -> text(a, R.id.tv_video_count).equals("2"));
        assertTrue(a.findViewById(R.id.rl_join_Conferening_button).isClickable());
        a.findViewById(R.id.rl_join_Conferening_button).performClick();
        assertEquals(0, started(JoinConferencingActivity.class).getIntExtra("joinConferencing", -1));

        account("vm01").put("holder", "u1002");
        account("vm02").put("holder", "u1003");
        // With vm01 and vm02 held by other users, resuming the lobby shows 0, and both the convene
        // and the join buttons stop being clickable.
        c.pause().resume();
        waitFor(() -> text(a, R.id.tv_video_count).equals("0"));
        assertFalse(a.findViewById(R.id.rl_join_Conferening_button).isClickable());
        assertFalse(a.findViewById(R.id.rl_join_button).isClickable());
    }

    @Test
    public void convenesWithPoolAccountAsHostAndSharesLink() {
        JoinConferencingActivity a = open(new Intent().putExtra("joinConferencing", 0));
        // The convene page shows the new meeting ID 81230001 and records u1001 as vm01's holder.
        waitFor(() -> text(a, R.id.et_confrrencingID).equals("会议ID:81230001"));
        assertEquals("u1001", account("vm01").getString("holder"));
        a.findViewById(R.id.tv_join_button).performClick();
        assertEquals("81230001", started(MeetingActivity.class).getStringExtra("pcode"));
        // After the meeting starts, vm01's password is set to the meeting ID.
        waitFor(() -> account("vm01").getString("password").equals("81230001"));
        assertEquals("81230001", conveneAndShare().getQueryParameter("mid"));
    }

    @Test
    public void joinsByMeetingId() {
        logIn("lina");
        JoinConferencingActivity a = open(new Intent().putExtra("joinConferencing", 1));
        // Mode 1 titles the page for joining, and the typed ID 61230002 goes to the SDK as pcode
        // on the free vm01, now held by u1002.
        assertEquals("加入会议", text(a, R.id.tv_public_title));
        ((EditText) a.findViewById(R.id.et_confrrencingID)).setText("61230002");
        a.findViewById(R.id.tv_join_button).performClick();
        assertEquals("61230002", started(MeetingActivity.class).getStringExtra("pcode"));
        waitFor(() -> account("vm01").getString("password").equals("61230002"));
        assertEquals("u1002", account("vm01").getString("holder"));
    }

    @Test
    public void joinsFromSharedLink() {
        Uri link = conveneAndShare();
        logIn("lina");
        Intent view = new Intent(Intent.ACTION_VIEW, link);
        // The link's ACTION_VIEW resolves to the join page, which fills the ID field with the bare
        // ID 81230001, without the prefix the convene page shows.
        assertEquals(JoinConferencingActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        JoinConferencingActivity a = open(view);
        assertEquals("81230001", text(a, R.id.et_confrrencingID));
        a.findViewById(R.id.tv_join_button).performClick();
        assertEquals("81230001", started(MeetingActivity.class).getStringExtra("pcode"));
        // vm01 is held by the host, so lina's join takes vm02.
        waitFor(() -> "u1002".equals(account("vm02").getString("holder")));
    }

    @Test
    public void leavingTheMeetingReleasesTheAccount() {
        logIn("lina");
        JoinConferencingActivity a = open(new Intent().putExtra("joinConferencing", 1));
        ((EditText) a.findViewById(R.id.et_confrrencingID)).setText("61230002");
        a.findViewById(R.id.tv_join_button).performClick();
        MeetingActivity meeting = Robolectric.buildActivity(MeetingActivity.class, started(MeetingActivity.class)).setup().get();
        // The meeting screen's content root's first child is its layout, and that layout's second
        // child is the leave button.
        ViewGroup screen = (ViewGroup) ((ViewGroup) meeting.findViewById(android.R.id.content)).getChildAt(0);
        screen.getChildAt(1).performClick(); // 离开会议
        // Leaving the meeting finishes the join page and clears vm01's holder.
        waitFor(a::isFinishing);
        assertEquals("", account("vm01").getString("holder"));
    }

    @Test
    public void afterAbnormalExitHostRejoinsAtOnce() {
        // vm01 is left held by u1001 with a password, as after a crash; opening the lobby starts
        // MeetingActivity again with that password as pcode.
        account("vm01").fluentPut("holder", "u1001").put("password", "81230001");
        Robolectric.buildActivity(VideoConferencingActivity.class).setup();
        assertEquals("81230001", started(MeetingActivity.class).getStringExtra("pcode"));
        // the account's password goes in the request's body, not in its address
        waitFor(() -> server.lastQuery.containsKey("getaccountstatus"));
        // The only query text sent to getaccountstatus is user_id=vm01.
        assertEquals("user_id=vm01", server.lastQuery.get("getaccountstatus"));
    }

    @Test
    public void afterAbnormalExitAttendeeReleasesOrResumes() {
        // With password 61230002 on vm01 the lobby asks instead of rejoining; the negative button
        // releases vm01 and the count goes back to 2.
        account("vm01").fluentPut("holder", "u1001").put("password", "61230002");
        VideoConferencingActivity a = Robolectric.buildActivity(VideoConferencingActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 退出
        waitFor(() -> text(a, R.id.tv_video_count).equals("2"));
        assertEquals("", account("vm01").getString("holder"));

        account("vm01").fluentPut("holder", "u1001").put("password", "61230002");
        Robolectric.buildActivity(VideoConferencingActivity.class).setup();
        // The first dialog is still the latest one until the second lobby opens its own, so the
        // test waits for a different dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 继续会议
        Intent resume = started(JoinConferencingActivity.class);
        // The positive button reopens the join page in mode 1, and building that page starts the
        // meeting with the stored 61230002.
        assertEquals(1, resume.getIntExtra("joinConferencing", -1));
        Robolectric.buildActivity(JoinConferencingActivity.class, resume).setup();
        assertEquals("61230002", started(MeetingActivity.class).getStringExtra("pcode"));
    }

    @Test
    public void refusesConveningWithoutFreeAccountAndJoiningWithoutId() {
        // With both accounts held, convening only shows a toast and leaves the share button
        // hidden.
        account("vm01").put("holder", "u1002");
        account("vm02").put("holder", "u1003");
        JoinConferencingActivity a = open(new Intent().putExtra("joinConferencing", 0));
        waitForToast("暂无可用的会议账号");
        assertEquals(View.GONE, a.findViewById(R.id.ll_wechat_share).getVisibility());

        account("vm01").put("holder", "");
        JoinConferencingActivity join = open(new Intent().putExtra("joinConferencing", 1));
        join.findViewById(R.id.tv_join_button).performClick();
        // Joining with an empty ID shows the error hint and takes no account, so vm01's holder
        // stays empty.
        assertEquals("输入会议ID不能为空", text(join, R.id.tv_error_hint));
        assertEquals("", account("vm01").getString("holder"));
    }

    @Test
    public void refusedJoinReleasesTheAccountAndKeepsThePage() {
        logIn("lina");
        // lina's first join holds vm01; a second join to 61230003 is refused with a toast,
        // releases vm01 and leaves the page open.
        JoinConferencingActivity first = open(new Intent().putExtra("joinConferencing", 1));
        ((EditText) first.findViewById(R.id.et_confrrencingID)).setText("61230002");
        first.findViewById(R.id.tv_join_button).performClick();
        started(MeetingActivity.class);
        JoinConferencingActivity a = open(new Intent().putExtra("joinConferencing", 1));
        ((EditText) a.findViewById(R.id.et_confrrencingID)).setText("61230003");
        a.findViewById(R.id.tv_join_button).performClick();
        waitForToast("已在会议中");
        waitFor(() -> account("vm01").getString("holder").isEmpty());
        assertFalse(a.isFinishing());
    }

    @Test
    public void hostLeavingAsksBeforeReleasing() {
        JoinConferencingActivity a = open(new Intent().putExtra("joinConferencing", 0));
        waitFor(() -> a.findViewById(R.id.ll_wechat_share).getVisibility() == View.VISIBLE);
        // A host who has started the meeting and presses back is asked first; the positive button
        // finishes the page and clears vm01's holder.
        a.findViewById(R.id.tv_join_button).performClick();
        started(MeetingActivity.class);
        a.findViewById(R.id.iv_back).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您有会议正在进行您是否解散会议?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(a::isFinishing);
        assertEquals("", account("vm01").getString("holder"));
    }

    @Test
    public void refusedPermissionsCloseTheJoinPage() {
        shadowOf(app).denyPermissions(JoinConferencingActivity.PERMISSIONS);
        JoinConferencingActivity a = open(new Intent().putExtra("joinConferencing", 1));
        Intent ask = started(PermissionsActivity.class);
        // The permission page answering with result code 1 closes the join page.
        shadowOf(a).receiveResult(ask, 1, null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void linkSendsLoggedOutUserToLogin() {
        // With no user signed in, opening a meeting link starts LoginActivity with login_join 1.
        AppLoader.getInstance().setmUserInfo(null);
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://meet.example/app_client/index.html?mid=81230001")));
        assertEquals(1, started(com.altavex.net.activity.LoginActivity.class).getIntExtra("login_join", 0));
    }
}
