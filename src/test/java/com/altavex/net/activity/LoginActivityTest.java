/*
 * Drives LoginActivity for staff and student passwords, SMS-code login, the forced password
 * change, the help and welcome links, and a remembered password after a session runs out. A
 * successful login stores the session in shared preferences and in AppLoader, caches user objects
 * that the sign and map modules read, finishes, and opens HomeActivity with a role extra that
 * homeRole returns. Field checks happen on the device before any request, so those tests read the
 * toast without waiting, while server answers are awaited. The a field always holds the login
 * screen under test, set by open or start.
 */
package com.altavex.net.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.StandInTestBase;
import com.altavex.net.util.Const;
import com.altavex.net.util.SPUtils;
import com.github.mvp.bean.LoginBean;
import com.zalmevex.school.sign.bean.UserInfoBean;
import com.zalmevex.school.sign.service.AutoSignService;
import com.zalmevex.school.sign.utils.UserUtils;
import com.zalmevex.school.sign.utils.Utils;
import com.zalmevex.yb.welcome.WelcomeMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends StandInTestBase {

    private Activity a;

    private void open() {
        // Built with no intent, as the launcher would start it without extras.
        a = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private void login(String account, String password) {
        type(R.id.et_login_account_number, account);
        type(R.id.et_login_password, password);
        a.findViewById(R.id.tv_login).performClick();
    }

    /** Waits for the login to open the home screen and returns the role it opens it with. */
    private int homeRole() {
        waitFor(a::isFinishing);
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        return home.getIntExtra("user_role", -1);
    }

    private static Object cached(String key) {
        // Reads an object from the cache that the sign module keeps under the given key.
        return Utils.getInstance().aCache(RuntimeEnvironment.getApplication()).getAsObject(key);
    }

    @Test
    public void staffLoginSavesTheSessionFetchesTheWorkspaceMenuAndOpensStaffHome() {
        open();
        login("zhangwei", "123456");
        assertEquals(0, homeRole());
        assertEquals("u1001", SPUtils.get(a, "user_id", ""));
        assertEquals("zhangwei", SPUtils.get(a, "account", ""));
        assertEquals("张伟", AppLoader.getInstance().getmUserInfo().getTrue_name());
        // The server serves two workspace menus, ids 300 and 100, in that order.
        assertEquals(2, HomeActivity.itemList.size());
        assertEquals(300, HomeActivity.itemList.get(0).getMid());
        assertEquals("教学区监控", HomeActivity.itemList.get(0).getChildMenu().get(0).getName());
        assertTrue(HomeActivity.isNeedInit);
        // The ids of the served menus are saved comma-joined in the order they arrived.
        assertEquals("300,100", SPUtils.get(a, "user_twice", ""));
        // permissions 98: bits 32 and 64, so the menus 300 and 100 show; 400 and 200 are not served
        assertEquals(1, AppLoader.item1);
        assertEquals(0, AppLoader.item2);
        assertEquals(0, AppLoader.item3);
        assertEquals(1, AppLoader.item4);
        // the sign and map modules find the user
        UserInfoBean user = (UserInfoBean) cached("userInfo");
        assertEquals("zhangwei", user.getUsercode());
        // Staff are cached with user type 2 and students with 1.
        assertEquals("2", user.getUsertype());
        assertEquals("张伟", UserUtils.getUserInfo(a).getTeacherdata().get(0).getTeachername());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndBadFieldsAreRefused() {
        open();
        login("zhangwei", "000000");
        waitForToast("账号或密码错误");
        assertFalse(a.isFinishing());
        // A refused login leaves no session behind.
        assertEquals("", SPUtils.get(a, "user_id", ""));

        login("", "123456");
        // Checks run in order: empty account, then empty password, then a password under 6
        // characters.
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        login("zhangwei", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        login("zhangwei", "12345");
        assertEquals("密码长度不得少于6位", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void passwordMarkedForChangeOpensThePasswordChangeFirst() {
        open();
        login("lina", "654321");
        // lina must change her password, so the change screen is started for a result and the
        // login stays open.
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent change = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ChangePasswordActivity.class.getName(), change.getComponent().getClassName());
        // Mode 3 is the forced change; 1 is recovery from the find-password link.
        assertEquals(3, change.getIntExtra(Const.CHANGEPASSWORD_TYPE, 0));
        assertFalse(a.isFinishing());
        // changed: log in again with the new password
        shadowOf(a).receiveResult(change, 10, new Intent());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void studentLoginOpensStudentHome() {
        open();
        a.findViewById(R.id.student_login).performClick();
        login("2024001", "111111");
        assertEquals(1, homeRole());
        assertEquals("2024001", AppLoader.getInstance().getmUserInfoStu().getStudent_no());
        assertEquals(3, SPUtils.get(a, "user_type", 0));
        assertEquals("1", ((UserInfoBean) cached("userInfo")).getUsertype());
        assertEquals("2024001", ((LoginBean) cached("userBean")).getStudentdata().get(0).getStudentno());
        // A student login also starts the automatic sign service.
        assertEquals(AutoSignService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void smsCodeLoginAsksForACodeAndAcceptsOnlyThatCode() {
        open();
        a.findViewById(R.id.changeto_verifycode_login).performClick();
        type(R.id.phone_number, "13800138001");
        a.findViewById(R.id.getverifycode).performClick();
        waitFor(() -> server.smsCodes.containsKey("13800138001"));
        String code = server.smsCodes.get("13800138001");
        // Same rule as the password test: 111111 if the real code is 000000, else 000000, so the
        // typed code is always wrong.
        type(R.id.verifycode, "000000".equals(code) ? "111111" : "000000");
        assertTrue(a.findViewById(R.id.verfiy_login).isEnabled());
        a.findViewById(R.id.verfiy_login).performClick();
        waitForToast("验证码错误");
        assertFalse(a.isFinishing());

        type(R.id.verifycode, code);
        a.findViewById(R.id.verfiy_login).performClick();
        assertEquals(0, homeRole());
        assertEquals("u1001", SPUtils.get(a, "user_id", ""));
        // The server deletes a code once it has been used to log in.
        assertNull(server.smsCodes.get("13800138001"));
    }

    @Test
    public void helpPopupWelcomeGuideAndPasswordRecovery() {
        open();
        a.findViewById(R.id.help).performClick();
        PopupWindow help = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(help.isShowing());
        assertTrue(((TextView) help.getContentView()).getText().toString().contains("找回密码"));

        a.findViewById(R.id.text_welcome).performClick();
        Intent welcome = shadowOf(a).getNextStartedActivity();
        assertEquals(WelcomeMainActivity.class.getName(), welcome.getComponent().getClassName());
        // The welcome guide opens for campus 1.
        assertEquals("1", welcome.getStringExtra("campusId"));

        a.findViewById(R.id.find_password).performClick();
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra(Const.CHANGEPASSWORD_TYPE, 0));
    }

    @Test
    public void aRememberedPasswordIsFilledInOnceTheSessionHasRunOut() {
        // Set so the start screen leads to the login screen, which start() asserts.
        RuntimeEnvironment.getApplication().getSharedPreferences("IsFirstTime", 0).edit().putString("time", "1").apply();
        start();
        login("zhangwei", "123456"); // 记住密码 is on
        homeRole();
        // Moves the session's creation time back 4 days (4 × 24 × 3600 × 1000 = 345,600,000 ms),
        // so the next start treats the session as expired.
        SPUtils.put(a, "create_time", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L);
        start();
        // The saved account and password are filled in from the earlier login.
        assertEquals("zhangwei", ((EditText) a.findViewById(R.id.et_login_account_number)).getText().toString());
        assertEquals("123456", ((EditText) a.findViewById(R.id.et_login_password)).getText().toString());
    }

    /** Starts the app as the launcher does; it opens the login screen. */
    private void start() {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The start screen decides where to go asynchronously, so the test waits for it to finish
        // first.
        waitFor(start::isFinishing);
        Intent login = shadowOf(start).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is built from the intent the start screen sent, so a later login() acts
        // on it.
        a = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
    }
}
