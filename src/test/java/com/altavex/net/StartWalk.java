package com.altavex.net;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.altavex.net.activity.HomeActivity;
import com.altavex.net.activity.LoginActivity;
import com.altavex.net.activity.NavigationActivity;
import com.altavex.net.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not one of the tests): the program's start against the stand-in
 * server with its seed data, through the first run and a staff login, printing each screen.
 */
public class StartWalk extends StandInTestBase {

    @Test
    public void walk() {
        Activity start = print(Robolectric.buildActivity(StartActivity.class).setup().get());
        waitFor(start::isFinishing);
        Activity guide = next(start);
        guide.findViewById(R.id.navigation_start).performClick();
        Activity login = next(guide);
        ((EditText) login.findViewById(R.id.et_login_account_number)).setText("zhangwei");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
        login.findViewById(R.id.tv_login).performClick();
        waitFor(login::isFinishing);
        next(login);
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
