package com.altavex.net;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.altavex.net.activity.HomeActivity;
import com.altavex.net.activity.LoginActivity;
import com.altavex.net.activity.NavigationActivity;
import com.altavex.net.activity.StartActivity;
import com.altavex.net.bean.WorkSpace;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not one of the tests): the program's start against the stand-in
 * server with its seed data, through the first run and a staff login to each tab, then a logout
 * and a student login to each tab, printing each screen.
 */
public class StartWalk extends StandInTestBase {

    @Test
    public void walk() {
        HomeActivity staff = start("zhangwei", "123456", false);
        tabs(staff);
        staff.findViewById(R.id.logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        tabs(start("2024001", "111111", true));
    }

    /** From StartActivity (and the first-run guide) through the login to the home screen. */
    public static HomeActivity start(String account, String password, boolean student) {
        Activity login = login(account, password, student);
        waitFor(login::isFinishing);
        return (HomeActivity) next(login);
    }

    /** From StartActivity (and the first-run guide) to the login screen, the login sent. */
    public static Activity login(String account, String password, boolean student) {
        Activity start = print(Robolectric.buildActivity(StartActivity.class).setup().get());
        waitFor(start::isFinishing);
        Activity login = next(start);
        if (login instanceof NavigationActivity) {
            login.findViewById(R.id.navigation_start).performClick();
            login = next(login);
        }
        if (student) {
            login.findViewById(R.id.student_login).performClick();
        }
        ((EditText) login.findViewById(R.id.et_login_account_number)).setText(account);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        return login;
    }

    /** Taps the home screen's tile of that title and returns the screen it starts. */
    public static Intent tile(HomeActivity home, String title) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            GridView grid = f.getView() == null ? null : (GridView) f.getView().findViewById(R.id.gridview);
            for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++) {
                if (title.equals(((WorkSpace) grid.getAdapter().getItem(i)).getTitile())) {
                    grid.performItemClick(null, i, i);
                    return shadowOf(home).getNextStartedActivity();
                }
            }
        }
        throw new AssertionError("no tile " + title);
    }

    /** Shows each tab of the home screen in turn and prints it; returns each tab's visible texts. */
    public static Map<String, List<String>> tabs(HomeActivity home) {
        Map<String, List<String>> tabs = new LinkedHashMap<>();
        ViewGroup bar = (ViewGroup) home.findViewById(R.id.home_tabs);
        for (int i = 0; i < bar.getChildCount(); i++) {
            bar.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            List<String> texts = new ArrayList<>();
            collect(home.findViewById(R.id.home_content), texts);
            String title = ((TextView) bar.getChildAt(i)).getText().toString();
            System.out.println("  tab " + title + ": " + texts);
            tabs.put(title, texts);
        }
        return tabs;
    }

    /** Opens the screen the given one started, as the system would, and prints it. */
    private static Activity next(Activity from) {
        String name = shadowOf(from).peekNextStartedActivity().getComponent().getClassName();
        Class<? extends Activity> screen = name.equals(NavigationActivity.class.getName()) ? NavigationActivity.class
                : name.equals(LoginActivity.class.getName()) ? LoginActivity.class : HomeActivity.class;
        return print(Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get());
    }

    private static Activity print(Activity a) {
        List<String> texts = new ArrayList<>();
        collect(a.getWindow().getDecorView(), texts);
        System.out.println(a.getClass().getSimpleName() + (a.getIntent().getExtras() == null ? "" : " " + a.getIntent().getExtras()) + ": " + texts);
        return a;
    }

    private static void collect(View v, List<String> texts) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() : ((TextView) v).getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
