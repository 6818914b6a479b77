/*
 * Drives ChangePasswordActivity through Robolectric in its three modes, set by the
 * CHANGEPASSWORD_TYPE extra: 1 resets a password with an SMS code, 3 is the change a login forces,
 * and 2 lets a student change with the old password. Each test types into the real views, clicks
 * the buttons, then checks the toast, whether the screen finishes with a result, and the password
 * row on the shared server. The helpers must run in order: requestCode asks the server to issue a
 * code before changeWithCode reads it back from server.smsCodes.
 */
package com.altavex.net.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.StandInTestBase;
import com.altavex.net.StartWalk;
import com.altavex.net.bean.UserInfoStu;
import com.altavex.net.util.Const;
import com.altavex.net.util.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChangePasswordActivityTest extends StandInTestBase {

    /**
     * Builds the screen with only the mode extra; setup() runs create, start and resume, so the
     * views are ready when it returns.
     */
    private Activity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangePasswordActivity.class)
                .putExtra(Const.CHANGEPASSWORD_TYPE, type);
        return Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Waits for the success toast because the code request finishes asynchronously, and
     * server.smsCodes has no entry for the phone before that.
     */
    private void requestCode(Activity a, String phone) {
        type(a, R.id.cellphone, phone);
        a.findViewById(R.id.button).performClick();
        waitForToast("验证码获取成功！");
    }

    /** Asks for a code for the phone, types it (or a wrong one) and abc123 twice, and sends. */
    private void changeWithCode(Activity a, String phone, boolean rightCode) {
        requestCode(a, phone);
        String code = server.smsCodes.get(phone);
        // The wrong code can never match the real one: if the server issued 000000 the test types
        // 111111, and for any other code it types 000000.
        type(a, R.id.verifycode, rightCode ? code : "000000".equals(code) ? "111111" : "000000");
        type(a, R.id.newpassword1, "abc123");
        type(a, R.id.newpassword2, "abc123");
        a.findViewById(R.id.sure).performClick();
    }

    @Test
    public void recoversPasswordWithSmsCode() {
        Activity a = open(1);
        changeWithCode(a, "13800138001", true);
        // The change is sent asynchronously, so the result code can only be read after the screen
        // starts finishing.
        waitFor(a::isFinishing);
        // A successful recovery finishes with the app-specific code 200, not RESULT_OK (-1).
        assertEquals(200, shadowOf(a).getResultCode());
        assertEquals("abc123", server.find("users", "login_id", "zhangwei").getString("login_pwd"));
    }

    @Test
    public void forcedChangeThenTheNewPasswordLogsIn() {
        // lina's account is marked for a password change, so this login opens the change screen
        // for a result instead of going home.
        Activity login = StartWalk.login("lina", "654321", false);
        // The screens of the start are already in the for-result list: the plain one is empty until the change opens.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // This intent carries the extras the login set, so the change screen is built exactly as
        // the login would open it.
        Intent started = shadowOf(login).getNextStartedActivity();
        // turning the phone recreates the screen, and the login it is changing stays
        Activity a = Robolectric.buildActivity(ChangePasswordActivity.class, started).setup().recreate().get();
        changeWithCode(a, "13800138002", true);
        waitFor(a::isFinishing);
        assertEquals("密码修改成功,请重新登录!", toast());
        // Hands the change screen's result back to the login, as the system would when a screen
        // started for a result finishes.
        shadowOf(login).receiveResult(started, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        // The server clears the must-change flag once the new password is saved.
        assertEquals(0, server.find("users", "login_id", "lina").getIntValue("is_modify_pwd"));
        // Logging in afresh with the new password reaches the staff home screen, which is role 0.
        assertEquals(0, StartWalk.start("lina", "abc123", false).getIntent().getIntExtra("user_role", -1));
    }

    @Test
    public void wrongCodeShowsServerMessageAndKeepsPassword() {
        Activity a = open(1);
        changeWithCode(a, "13800138001", false);
        waitForToast("验证码错误");
        assertFalse(a.isFinishing());
        // 123456 is zhangwei's seeded password, so the refused code left it unchanged.
        assertEquals("123456", server.find("users", "login_id", "zhangwei").getString("login_pwd"));
    }

    @Test
    public void refusesBadPhoneAndMismatchedPasswordsWithoutSending() {
        Activity a = open(1);
        type(a, R.id.cellphone, "12345");
        a.findViewById(R.id.button).performClick();
        // Read straight after the click with no wait: the phone number is checked on the device
        // before anything is sent.
        assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
        // No code was issued, which shows the bad number never reached the server.
        assertTrue(server.smsCodes.isEmpty());

        requestCode(a, "13800138001");
        type(a, R.id.verifycode, server.smsCodes.get("13800138001"));
        type(a, R.id.newpassword1, "abc123");
        type(a, R.id.newpassword2, "abc124");
        a.findViewById(R.id.sure).performClick();
        // The two new passwords differ, so the screen refuses before sending, and the stored
        // password stays at its seed.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertEquals("123456", server.find("users", "login_id", "zhangwei").getString("login_pwd"));
    }

    @Test
    public void studentChangesPasswordWithOldOne() {
        // User type 3 marks the signed-in user as a student, as a student login stores it.
        SPUtils.put(RuntimeEnvironment.getApplication(), "user_type", 3);
        AppLoader.getInstance().setmUserInfoStu(
                JSON.toJavaObject(server.find("students", "login_id", "2024001"), UserInfoStu.class));
        // In mode 2 the first password field holds the old password and the second the new one.
        Activity a = open(2);
        type(a, R.id.newpassword1, "wrong1");
        type(a, R.id.newpassword2, "222222");
        a.findViewById(R.id.sure).performClick();
        // The server checks the old password and refuses, so the student row keeps 111111.
        waitForToast("原密码错误");
        assertEquals("111111", server.find("students", "login_id", "2024001").getString("login_pwd"));

        // Only the old password is retyped; the second field still holds 222222 from the first
        // try.
        type(a, R.id.newpassword1, "111111");
        a.findViewById(R.id.sure).performClick();
        waitFor(a::isFinishing);
        assertEquals("222222", server.find("students", "login_id", "2024001").getString("login_pwd"));
    }
}
