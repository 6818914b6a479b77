/*
 * Drives the work screens under Robolectric with a staff user from the users table signed in: the
 * task list and task detail, the list of meetings the user is invited to and their detail, and the
 * sign-in record screen and fragment. Each test opens a screen through shared helpers and waits
 * until the list's rows, read back as ids, match the expected order. It then taps a row and opens
 * the intent that tap started as the next screen. Some tests change a server table partway through
 * and tap again to check how the screen reacts.
 */
package com.altavex.net.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.StandInTestBase;
import com.altavex.net.bean.Meet;
import com.altavex.net.bean.Sign;
import com.altavex.net.bean.Task;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.frament.MeetingInviteMe;
import com.altavex.net.frament.MySignedRecordFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import static com.altavex.net.activity.ContactsActivityTest.open;
import static com.altavex.net.activity.ReportTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Tasks, the meetings I am invited to, and sign-in records. */
public class WorkTest extends StandInTestBase {

    /**
     * Runs before each test so every screen finds a signed-in staff user; fastjson maps the stored
     * users row onto UserInfo.
     */
    @Before
    public void signIn() {
        AppLoader.getInstance().setmUserInfo(JSON.toJavaObject(server.find("users", "login_id", "zhangwei"), UserInfo.class));
    }

    /**
     * Hosts a fragment in a bare FragmentActivity that has already gone through setup. commitNow
     * attaches the fragment synchronously, so its view exists when this returns, and callers rely
     * on that when they call getView right after.
     */
    static FragmentActivity host(Fragment f) {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return a;
    }

    /**
     * Works for the detail screen of any item type. The TextView is looked up once, and the check
     * uses contains, so only part of the body text has to be present.
     */
    static void waitForBody(ItemDetailActivity<?> a, String text) {
        TextView body = (TextView) a.findViewById(R.id.report_detail_body);
        waitFor(() -> body.getText().toString().contains(text));
    }

    /**
     * Maps each row of the list to its sign id, so a test can compare the rows against an expected
     * order.
     */
    static List<String> signs(ListView list) {
        return rows(list, (Sign s) -> s.getSign_id());
    }

    @Test
    public void tasksListMineAndOpenTheirDetail() {
        TaskActivity a = open(TaskActivity.class, new Intent());
        ListView list = (ListView) a.findViewById(R.id.listview);
        // The list must hold exactly t2 and then t1; t3, which the next test shows is refused,
        // never appears.
        waitFor(() -> rows(list, (Task t) -> t.getTask_id()).equals(Arrays.asList("t2", "t1")));
        // Position 1 is the first data row, because these lists count a top row before their data
        // (see the plus-two counts in the service tests).
        shadowOf(list).performItemClick(1);
        TaskDetailAcitivity detail = open(TaskDetailAcitivity.class, shadowOf(a).getNextStartedActivity());
        assertEquals("准备期中考试考场", ((TextView) detail.findViewById(R.id.tv_public_title)).getText().toString());
        waitForBody(detail, "安排考场与监考人员。");
    }

    @Test
    public void aTaskOfOthersIsRefusedAndIsSpeakOpensTheDiscussion() {
        // Opening another user's task directly by its id must end in a refusal toast.
        open(TaskDetailAcitivity.class, new Intent().putExtra("task_id", "t3"));
        waitForToast("无权查看该任务");
        // With is_speak set, the detail screen starts the chat by itself. The chat intent must
        // carry the task id as speak_id and speak_type 1.
        TaskDetailAcitivity a = open(TaskDetailAcitivity.class, new Intent().putExtra("task_id", "t1").putExtra("is_speak", true));
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals("com.altavex.net.activity.ChatActivity", chat.getComponent().getClassName());
        assertEquals("t1", chat.getStringExtra("speak_id"));
        assertEquals(1, chat.getIntExtra("speak_type", 0));
    }

    @Test
    public void meetingsIAmInvitedToOpenTheirDetailWhileIAmStillInvited() {
        MeetingInviteMe f = new MeetingInviteMe();
        FragmentActivity a = host(f);
        ListView list = (ListView) f.getView().findViewById(R.id.listview);
        waitFor(() -> rows(list, (Meet m) -> m.getId()).equals(Arrays.asList("m1")));
        shadowOf(list).performItemClick(1);
        // The detail screen is started only after the tap's work completes, so the test waits for
        // a started intent before taking it.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        MeetingDetailActivity detail = open(MeetingDetailActivity.class, shadowOf(a).getNextStartedActivity());
        waitForBody(detail, "行政楼201");

        // After u1001 is removed from m1's members, the same row tap is refused. Opening the
        // detail directly by id is refused as well, and each path shows its own toast text.
        server.find("meetings", "id", "m1").getJSONArray("members").remove("u1001");
        shadowOf(list).performItemClick(1);
        waitForToast("您无权查看该会议");
        open(MeetingDetailActivity.class, new Intent().putExtra("id", "m1"));
        waitForToast("无权查看该会议");
    }

    @Test
    public void signRecordsShowAttendanceAndFieldTabsAndFieldRowsOpenTheirDetail() {
        SignedRecordActivity a = open(SignedRecordActivity.class, new Intent());
        ListView list = (ListView) a.findViewById(R.id.listview);
        waitFor(() -> signs(list).equals(Arrays.asList("g1")));
        shadowOf(list).performItemClick(1);
        assertNull(shadowOf(a).getNextStartedActivity()); // attendance rows have no detail
        // public_item_2 switches to the second list, which holds g2 before g1.
        a.findViewById(R.id.public_item_2).performClick();
        waitFor(() -> signs(list).equals(Arrays.asList("g2", "g1")));
        ((ViewGroup) a.findViewById(R.id.bbs_control)).getChildAt(1).performClick();
        // The second child of bbs_control selects a tab holding only g3. Unlike attendance rows,
        // its rows open SignedDetailActivity.
        waitFor(() -> signs(list).equals(Arrays.asList("g3")));
        shadowOf(list).performItemClick(1);
        SignedDetailActivity detail = open(SignedDetailActivity.class, shadowOf(a).getNextStartedActivity());
        waitForBody(detail, "东校区图书馆");
    }

    @Test
    public void switchingSignTabAfterLoadingMoreShowsTheFirstPage() {
        // Copies g1 twenty times under new ids, so the attendance list matches 21 rows and spans
        // more than one page. fluentPut changes only the copy, not the stored g1.
        for (int i = 0; i < 20; i++) {
            server.table("signs").add(((JSONObject) server.find("signs", "sign_id", "g1").clone()).fluentPut("sign_id", "x" + i));
        }
        SignedRecordActivity a = open(SignedRecordActivity.class, new Intent());
        ListView list = (ListView) a.findViewById(R.id.listview);
        // The first page stops at 20 of the 21 rows; onLoadMore then appends the one left over.
        waitFor(() -> signs(list).size() == 20);
        a.onLoadMore();
        waitFor(() -> signs(list).size() == 21);
        a.findViewById(R.id.public_item_2).performClick();
        // Switching tabs must reload from the first page, so the count drops back to 20 instead of
        // keeping the appended row.
        waitFor(() -> signs(list).size() == 20);
    }

    @Test
    public void signRecordFragmentListsAllMineAndReceived() {
        MySignedRecordFragment f = new MySignedRecordFragment();
        host(f);
        String[][] expected = {{"g2", "g1"}, {"g1"}, {"g3"}};
        // Each tab has its own child fragment, found by the same index in the child fragment
        // manager. Idling the main looper lets the fragment work from the tab click finish before
        // the tab's view is read.
        for (int tab = 0; tab < 3; tab++) {
            ((ViewGroup) f.getView().findViewById(R.id.bbs_control)).getChildAt(tab).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            ListView list = (ListView) f.getChildFragmentManager().getFragments().get(tab).getView().findViewById(R.id.listview);
            List<String> want = Arrays.asList(expected[tab]);
            waitFor(() -> signs(list).equals(want));
        }
    }
}
