/*
 * Drives the last tab of HomeActivity for a staff sign-in (user_role 0) and a student sign-in (1),
 * and checks what the tab shows and which screen each row starts. The home helper opens the
 * screen, taps the final tab and idles the main looper; opens taps one row and reads the activity
 * that the tap started. Shadow activity queues are consumed as they are read, so each assertion
 * sees the next intent in start order. The avatar, password and logout tests compare the app's
 * shared preferences and AppLoader state with the rows the test server stores.
 */
package com.altavex.net.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.activity.increase.StuContactsActivity;
import com.altavex.net.activity.increase.StudentDetailActivity;
import com.altavex.net.bean.UserInfoStu;
import com.altavex.net.frament.MyFragment;
import com.altavex.net.service.NoticeService;
import com.altavex.net.util.Const;
import com.altavex.net.util.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import static com.altavex.net.activity.ContactsActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "mine" tabs as HomeActivity hosts them: staff 我的 (user_role 0), students 个人中心 (1). */
public class MineTabTest extends NewApprovalTestBase {

    /** Home on its last tab, the user's own ("我的" / "个人中心"). */
    private HomeActivity home(int role) {
        HomeActivity home = open(HomeActivity.class, new Intent().putExtra("user_role", role));
        LinearLayout tabs = (LinearLayout) home.findViewById(R.id.home_tabs);
        // The own tab is found by position, not by id, so one helper serves both roles however
        // many tabs each role gets.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        // Idling runs the work the tab switch posted to the main looper before the caller reads
        // the tab's views.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** The screen a tap on the row opens (its staff entry lies over its students' entry). */
    private static String opens(Activity home, int row) {
        View v = home.findViewById(row);
        long t = SystemClock.uptimeMillis();
        // A down event and an up event at (10, 10), 50 ms apart, are dispatched to the view itself
        // instead of calling performClick, so the tap goes through the view's touch handling.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so repeated calls see the started
        // screens one by one; if the tap started nothing, this line fails on a null intent.
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void staffTabShowsTheUserAndOpensItsEntries() {
        HomeActivity a = home(0);
        assertEquals("张伟", text(a, R.id.user_name));
        assertEquals("13800138001", text(a, R.id.phone));
        assertEquals("V1.0", text(a, R.id.verison_name));
        // layout_top is visible for staff; the student test expects it GONE.
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_top).getVisibility());
        assertEquals(ChangeUserInfoActivity.class.getName(), opens(a, R.id.personinfo));
        assertEquals(ContactsActivity.class.getName(), opens(a, R.id.onContact));
        assertEquals(SignatureSettingActivity.class.getName(), opens(a, R.id.onSign));
        assertEquals(SystemSettingActivity.class.getName(), opens(a, R.id.setting));
        assertEquals(SuggestionsActivity.class.getName(), opens(a, R.id.feedback));
    }

    @Test
    public void avatarFromAlbumAndFromCamera() throws Exception {
        HomeActivity a = home(0);
        a.findViewById(R.id.head_image).performClick();
        // Row 0 of the bottom menu is the album; the picker's answer carries the chosen file paths
        // under intent_selected_picture.
        menuItem(0);
        answer(a, new Intent().putStringArrayListExtra("intent_selected_picture", new ArrayList<>(Arrays.asList(photo("album.png")))));
        // The upload finishes asynchronously, so the test waits until the stored head_img is no
        // longer empty.
        waitFor(() -> !"".equals(SPUtils.get(a, "head_img", "")));
        // The album picture is upload row 0, and its url must reach both the server's user row and
        // the local preferences.
        String album = server.table("uploads").getJSONObject(0).getString("url");
        assertEquals(album, user().getString("head_img"));
        assertEquals(album, SPUtils.get(a, "head_img", ""));

        // the camera asks for its permission first; refused, nothing is taken
        a.findViewById(R.id.head_image).performClick();
        menuItem(1);
        // Request code 1 with a denied CAMERA result must show the refusal toast and start no
        // capture.
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("拍照授权失败", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.findViewById(R.id.head_image).performClick();
        menuItem(1);
        // Once the permission is granted, row 1 starts the capture intent for a result with
        // request code 51.
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(51, camera.requestCode);
        // No camera app writes a shot here, so the test places a picture at MyFragment.cameraPath
        // itself; the parent folders are made first because Files.copy does not create them.
        new File(MyFragment.cameraPath).getParentFile().mkdirs();
        Files.copy(Paths.get(photo("shot.png")), Paths.get(MyFragment.cameraPath));
        // The result carries no data intent, so the fragment must read the picture from
        // cameraPath.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Waits until head_img moves off the album url; upload row 1 is then the camera shot.
        waitFor(() -> !album.equals(user().getString("head_img")));
        assertEquals(server.table("uploads").getJSONObject(1).getString("url"), user().getString("head_img"));
    }

    /**
     * Looks the staff user's row up again on each call, so assertions see what the server saved
     * last.
     */
    private JSONObject user() {
        return server.find("users", "login_id", "zhangwei");
    }

    @Test
    public void passwordFromTheTabAndAForcedChangeMeansANewLogin() {
        HomeActivity a = home(0);
        a.findViewById(R.id.layout_xgmm).performClick();
        ShadowActivity.IntentForResult change = shadowOf(a).getNextStartedActivityForResult();
        // From the tab, the change screen is started for a result with request code 200 and
        // CHANGEPASSWORD_TYPE 2.
        assertEquals(200, change.requestCode);
        assertEquals(2, change.intent.getIntExtra(Const.CHANGEPASSWORD_TYPE, 0));

        // forced (type 3, as the login opens it): changed, the session is cleared and 10 comes back
        SPUtils.put(a, "user_id", "u1001");
        ChangePasswordActivity forced = open(ChangePasswordActivity.class, new Intent().putExtra(Const.CHANGEPASSWORD_TYPE, 3));
        type(forced, R.id.cellphone, "13800138001");
        // This button asks the server for an SMS code; the test reads back the code the server
        // recorded for this phone.
        forced.findViewById(R.id.button).performClick();
        waitFor(() -> server.smsCodes.containsKey("13800138001"));
        type(forced, R.id.verifycode, server.smsCodes.get("13800138001"));
        type(forced, R.id.newpassword1, "abc123");
        type(forced, R.id.newpassword2, "abc123");
        forced.findViewById(R.id.sure).performClick();
        waitFor(forced::isFinishing);
        // The forced change finishes with result code 10, saves abc123 on the server and empties
        // the stored user_id.
        assertEquals(10, shadowOf(forced).getResultCode());
        assertEquals("abc123", user().getString("login_pwd"));
        assertEquals("", SPUtils.get(a, "user_id", ""));
        // Returned to home as the result of the tab's change intent, code 10 makes home start the
        // login screen.
        shadowOf(a).receiveResult(change.intent, 10, new Intent());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void versionCheckThenLogout() {
        HomeActivity a = home(0);
        a.findViewById(R.id.layout_gyxt).performClick();
        // With no newer row in versions, the check only shows a toast.
        waitForToast("当前已是最新版本");
        // A row with build_ver 2 counts as newer here, because the second tap starts an activity
        // instead of toasting.
        server.table("versions").add(JSON.parseObject("{\"app_id\":\"campus_office\",\"build_ver\":2,\"ver\":\"1.1\",\"upgrade_type\":0,"
                + "\"summary\":\"新版本\",\"url\":\"http://download.campus.example/campus_office_1.1.apk\"}"));
        a.findViewById(R.id.layout_gyxt).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // Only the prefix of the started intent's data string is checked, not the row's url.
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("http://app.qq.com/"));

        SPUtils.put(a, "user_id", "u1001");
        // Confirming the logout dialog stops NoticeService, clears user_id and AppLoader's staff
        // user, starts login and finishes home, all checked right after the click.
        a.findViewById(R.id.logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertEquals(NoticeService.class.getName(), shadowOf(a).getNextStoppedService().getComponent().getClassName());
        assertEquals("", SPUtils.get(a, "user_id", ""));
        assertNull(AppLoader.getInstance().getmUserInfo());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void studentCentreShowsTheStudentChangesTheAvatarAndLogsOut() throws Exception {
        // The staff user that signIn set is cleared, and the student row is converted to
        // UserInfoStu, so home(1) renders from the student data alone.
        AppLoader.getInstance().setmUserInfo(null);
        AppLoader.getInstance().setmUserInfoStu(JSON.toJavaObject(server.find("students", "login_id", "2024001"), UserInfoStu.class));
        HomeActivity a = home(1);
        assertEquals("王芳", text(a, R.id.user_name));
        assertEquals(View.GONE, a.findViewById(R.id.layout_top).getVisibility());
        // Profile and contacts open the student screens; signature, settings and feedback open the
        // same screens as for staff.
        assertEquals(StudentDetailActivity.class.getName(), opens(a, R.id.personinfo));
        assertEquals(StuContactsActivity.class.getName(), opens(a, R.id.onContact));
        assertEquals(SignatureSettingActivity.class.getName(), opens(a, R.id.onSign));
        assertEquals(SystemSettingActivity.class.getName(), opens(a, R.id.setting));
        assertEquals(SuggestionsActivity.class.getName(), opens(a, R.id.feedback));
        // On this tab the password row is R.id.passworld, not layout_xgmm as on the staff tab.
        a.findViewById(R.id.passworld).performClick();
        assertEquals(2, shadowOf(a).getNextStartedActivityForResult().intent.getIntExtra(Const.CHANGEPASSWORD_TYPE, 0));

        a.findViewById(R.id.head_image).performClick();
        menuItem(0);
        answer(a, new Intent().putStringArrayListExtra("intent_selected_picture", new ArrayList<>(Arrays.asList(photo("me.png")))));
        // A student's avatar url is kept under stu_avatar rather than head_img; it is upload row 0
        // here.
        waitFor(() -> !"".equals(SPUtils.get(a, "stu_avatar", "")));
        assertEquals(server.table("uploads").getJSONObject(0).getString("url"), SPUtils.get(a, "stu_avatar", ""));

        a.findViewById(R.id.logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // Logout clears the student info in AppLoader; the NoticeService stop is checked only in
        // the staff test.
        assertNull(AppLoader.getInstance().getmUserInfoStu());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
