/*
 * Checks where the launch screen leads: the guide on a first run, then login, home for a saved
 * session, or an update popup when the server lists a newer build. Each launch builds
 * StartActivity through Robolectric, waits for it to finish after the update check and reads the
 * intent it started. First-run state is a value in the IsFirstTime preferences. Session values are
 * written with SPUtils, and the server's versions table or upgrade handler shapes the update
 * check.
 */
package com.altavex.net.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.StandInTestBase;
import com.altavex.net.service.NoticeService;
import com.altavex.net.util.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartActivityTest extends StandInTestBase {

    /** Starts the app and returns the screen it opens after the update check. */
    private Intent launch() {
        // Routing happens only after the asynchronous update check, so this waits for the start
        // screen to finish before reading what it opened.
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor(start::isFinishing);
        return shadowOf(start).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static void notFirstRun() {
        // Any stored time value marks the app as already run, so launch skips the guide.
        RuntimeEnvironment.getApplication().getSharedPreferences("IsFirstTime", 0).edit().putString("time", "1").apply();
    }

    @Test
    public void firstRunShowsTheGuideThenLoginAndTheNextRunSkipsIt() {
        // With no preferences written, the first launch opens the guide.
        Intent guide = launch();
        assertOpens(NavigationActivity.class, guide);
        Activity nav = Robolectric.buildActivity(NavigationActivity.class, guide).setup().get();
        nav.findViewById(R.id.navigation_start).performClick();
        assertOpens(LoginActivity.class, shadowOf(nav).getNextStartedActivity());
        // The guide's start button opens login and closes the guide.
        assertTrue(nav.isFinishing());

        // A second launch in the same test goes straight to login.
        assertOpens(LoginActivity.class, launch());
    }

    @Test
    public void newerVersionShowsTheUpdatePopupAndStays() {
        notFirstRun();
        // A version row whose build number the test treats as newer, which makes the check show
        // the update popup.
        server.table("versions").add(new JSONObject().fluentPut("app_id", "campus_office").fluentPut("app_type", 1)
                .fluentPut("build_ver", 2).fluentPut("ver", "1.1").fluentPut("upgrade_type", 1));
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("当前不是最新版本，请前往更新", ((TextView) popup.getContentView().findViewById(R.id.title)).getText().toString());
        // While the popup shows, the start screen stays open and routes nowhere.
        assertFalse(start.isFinishing());
        popup.getContentView().findViewById(R.id.confirm).performClick();
        Intent store = shadowOf(start).getNextStartedActivity();
        // Confirming opens a view intent on the store page.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("http://app.qq.com/"));
    }

    @Test
    public void leavingBeforeTheUpdateCheckAnswersOpensNothing() {
        notFirstRun();
        CountDownLatch left = new CountDownLatch(1);
        // The answer is held until the latch opens after the back press, then reports failure code
        // 1.
        server.on("upgrade", req -> {
            left.await();
            return StandInServer.fail(1, "已是最新版本");
        });
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Leaving before the check answers finishes the screen at once.
        start.onBackPressed();
        assertTrue(start.isFinishing());
        left.countDown();
        // Gives a late answer a bounded time to start a screen.
        runWhile(() -> shadowOf(start).peekNextStartedActivity() == null, 1000);
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void savedSessionOpensHomeWithTheRestoredUserUntilItIsThreeDaysOld() {
        notFirstRun();
        SPUtils.put(RuntimeEnvironment.getApplication(), "user_id", "u1001");
        SPUtils.put(RuntimeEnvironment.getApplication(), "user_type", 1);
        SPUtils.put(RuntimeEnvironment.getApplication(), "true_name", "张伟");
        SPUtils.put(RuntimeEnvironment.getApplication(), "account", "zhangwei");
        SPUtils.put(RuntimeEnvironment.getApplication(), "password", "123456");
        // A session created an hour ago still counts as live.
        SPUtils.put(RuntimeEnvironment.getApplication(), "create_time", System.currentTimeMillis() - 3600 * 1000L);
        Intent home = launch();
        assertOpens(HomeActivity.class, home);
        // Saved user type 1 opens home in role 0; the student test below shows type 3 giving role
        // 1.
        assertEquals(0, home.getIntExtra("user_role", -1));
        Activity a = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        assertEquals("张伟", AppLoader.getInstance().getmUserInfo().getTrue_name());
        // Home starts the notice service with the saved account and password.
        Intent service = shadowOf(a).getNextStartedService();
        assertEquals(NoticeService.class.getName(), service.getComponent().getClassName());
        assertEquals("zhangwei", service.getStringExtra("account"));
        assertEquals("123456", service.getStringExtra("password"));
        // a tab's password change (request 200) answering 10 means a new login
        Intent change = new Intent(a, ChangePasswordActivity.class);
        // Request code 200 answered with result 10 sends the user to login and finishes home.
        a.startActivityForResult(change, 200);
        shadowOf(a).receiveResult(change, 10, new Intent());
        assertOpens(LoginActivity.class, shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());

        // At 73 hours the session is past three days (72 hours), so launch opens login.
        SPUtils.put(RuntimeEnvironment.getApplication(), "create_time", System.currentTimeMillis() - 73 * 3600 * 1000L);
        assertOpens(LoginActivity.class, launch());
    }

    @Test
    public void studentSessionOpensStudentHomeAndTheTestPasswordClearsTheSession() {
        notFirstRun();
        SPUtils.put(RuntimeEnvironment.getApplication(), "user_id", "s2001");
        SPUtils.put(RuntimeEnvironment.getApplication(), "user_type", 3);
        SPUtils.put(RuntimeEnvironment.getApplication(), "stu_login_id", "2024001");
        // A session created just now, with the student's saved login id.
        SPUtils.put(RuntimeEnvironment.getApplication(), "create_time", System.currentTimeMillis());
        Intent home = launch();
        assertEquals(1, home.getIntExtra("user_role", -1));
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        assertEquals("2024001", AppLoader.getInstance().getmUserInfoStu().getLogin_id());

        // With this saved login password, the next launch opens login and clears the saved
        // session.
        SPUtils.put(RuntimeEnvironment.getApplication(), "login_pwd", "12345");
        assertOpens(LoginActivity.class, launch());
        // The user id reads back as the empty default once the session is cleared.
        assertEquals("", SPUtils.get(RuntimeEnvironment.getApplication(), "user_id", ""));
    }
}
