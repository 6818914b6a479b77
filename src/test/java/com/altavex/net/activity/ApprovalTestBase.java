package com.altavex.net.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * zhangwei (u1001) signed in; seeds requests as the request forms store them and reaches the
 * approval screens' popups and menus.
 */
public abstract class ApprovalTestBase extends NewApprovalTestBase {

    /** The tests seed the requests they need. */
    @Before
    public void clearApprovals() {
        server.table("approvals").clear();
    }

    /** A request of kind type from requester, waiting for the approvers in order. */
    JSONObject approval(String id, String type, String requester, String... approvers) {
        JSONObject a = new JSONObject();
        a.put("audit_id", id);
        a.put("audit_no", "SP2024090" + id);
        a.put("audit_type_id", type);
        a.put("audit_type_name", "26".equals(type) ? "通知公告" : "4".equals(type) ? "差旅单" : "请假单");
        a.put("u_id", requester);
        a.put("u_name", server.find("contacts", "id", requester).getString("name"));
        a.put("audit_content", "事由" + id);
        a.put("status", 0);
        a.put("created_time", "2024-09-01 10:00:00");
        JSONArray chain = new JSONArray();
        for (String approver : approvers) {
            JSONObject step = new JSONObject();
            step.put("executer_id", approver);
            step.put("executer_name", server.find("contacts", "id", approver).getString("name"));
            step.put("status", 0);
            chain.add(step);
        }
        a.put("audit_person_list", chain);
        server.table("approvals").add(a);
        return a;
    }

    JSONObject stored(String id) {
        return server.find("approvals", "audit_id", id);
    }

    JSONObject step(String id, int index) {
        return stored(id).getJSONArray("audit_person_list").getJSONObject(index);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** Opens the screen the activity started last, with the intent it was started with. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    /** Answers the contact picker the activity started last with these people. */
    void pick(Activity a, String... ids) {
        answer(a, contacts(ids));
    }

    /** Lets the replies still on their way arrive (the detail screens load once in onCreate and again in onResume). */
    static void settle() {
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    static int image(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps the row of the open PopupMenu with this title. */
    static void menu(String title) {
        ViewGroup rows = (ViewGroup) popup().getContentView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (title.equals(((TextView) rows.getChildAt(i)).getText().toString())) {
                rows.getChildAt(i).performClick();
            }
        }
    }

    /** The items of a list's rows (headers and footers left out). */
    static <T> List<T> items(AdapterView<?> list, Class<T> type) {
        List<T> items = new ArrayList<T>();
        for (int i = 0; i < list.getCount(); i++) {
            if (type.isInstance(list.getItemAtPosition(i))) {
                items.add(type.cast(list.getItemAtPosition(i)));
            }
        }
        return items;
    }
}
