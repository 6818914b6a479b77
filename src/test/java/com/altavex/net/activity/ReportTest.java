/*
 * Drives the work-report screens against the test server's data, signed in before each test as a
 * staff user loaded from the users table. Screens load data asynchronously, so checks poll with
 * waitFor. Tests then read the stored records to see what the screens wrote. The helpers read a
 * list's row ids and press the cascading filter tabs. The tests cover filtering, search and
 * detail, the new-report form's checks, viewing and changing receivers as the author, and both the
 * refusal for a non-author and the failed-load view once the server stops.
 */
package com.altavex.net.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.StandInTestBase;
import com.altavex.net.bean.ContactUserInfo;
import com.altavex.net.bean.ReportBean;
import com.altavex.net.bean.ReportRecevier;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.widget.cascadingmenu.ExpandTabView;
import com.altavex.net.widget.cascadingmenu.ViewLeft;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import static com.altavex.net.activity.ContactsActivityTest.contact;
import static com.altavex.net.activity.ContactsActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Work reports: list, filters, search, detail, new reports, receivers and changing them. */
public class ReportTest extends StandInTestBase {

    @Before
    public void signIn() {
        // Sets the app-wide signed-in user so every screen asks the server on that user's behalf.
        AppLoader.getInstance().setmUserInfo(JSON.toJavaObject(server.find("users", "login_id", "zhangwei"), UserInfo.class));
    }

    /** The ids of a list's rows (header and footer rows left out). */
    static <T> List<String> rows(ListView list, Function<T, String> id) {
        // Walks every list position, header and footer included, and keeps only the positions that
        // hold an item.
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) != null) {
                // The cast is unchecked; if the list holds another type, the ClassCastException
                // surfaces inside apply.
                ids.add(id.apply((T) list.getItemAtPosition(i)));
            }
        }
        return ids;
    }

    static List<String> reports(Activity a, int listId) {
        // Report ids in display order, as the tests compare them to expected lists.
        return rows((ListView) a.findViewById(listId), (ReportBean r) -> r.getReport_id());
    }

    /**
     * Child 0 of the tab view is the tab bar; clicking tab n opens its menu, which is child 1 + n.
     * The option index is passed as both position and id.
     */
    static void pick(ExpandTabView tabs, int tab, int option) {
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(tab).performClick();
        ((ViewLeft) tabs.getChildAt(1 + tab)).performItemClick(null, option, option);
    }

    /**
     * Reads the stored report, so tests can check what the screens wrote.
     */
    JSONObject report(String id) {
        return server.find("reports", "report_id", id);
    }

    @Test
    public void listFiltersBySourceAndTypeSearchesAndOpensTheDetail() {
        ReportActivity a = open(ReportActivity.class, new Intent());
        // Unfiltered, the list shows r2 before r1.
        waitFor(() -> reports(a, R.id.lv_all).equals(Arrays.asList("r2", "r1")));
        ExpandTabView tabs = (ExpandTabView) a.findViewById(R.id.expandtabview);
        // Option 1 of the first tab narrows the list to reports the signed-in user sent, here r1
        // only.
        pick(tabs, 0, 1); // 我发出的
        waitFor(() -> reports(a, R.id.lv_all).equals(Arrays.asList("r1")));
        pick(tabs, 0, 0);
        waitFor(() -> reports(a, R.id.lv_all).equals(Arrays.asList("r2", "r1")));
        pick(tabs, 1, 1); // 日报
        waitFor(() -> reports(a, R.id.lv_all).equals(Arrays.asList("r2")));
        // The type chosen on the second tab stays in force, so this read-state option combines
        // with it.
        pick(tabs, 0, 3); // 未读的 日报
        waitFor(() -> reports(a, R.id.lv_all).equals(Arrays.asList("r2")));

        // The only report, r2, sits at position 1, after a row that holds no report.
        shadowOf((ListView) a.findViewById(R.id.lv_all)).performItemClick(1);
        ReportDetialActivity detail = open(ReportDetialActivity.class, shadowOf(a).getNextStartedActivity());
        TextView body = (TextView) detail.findViewById(R.id.report_detail_body);
        waitFor(() -> body.getText().toString().contains("完成软件工程课程教案修订。"));
        // The change button stays hidden because the signed-in user did not write r2.
        assertEquals(View.GONE, detail.findViewById(R.id.report_detail_change).getVisibility()); // not the author
        // Opening the detail marked the receiver's entry as read in the stored record.
        assertEquals(1, report("r2").getJSONArray("receiver_list").getJSONObject(0).getIntValue("is_read"));
        // Choosing the same read-state option again reloads, and with r2 now read nothing is left.
        pick(tabs, 0, 3); // read now
        waitFor(() -> reports(a, R.id.lv_all).isEmpty());

        a.findViewById(R.id.tv_public_title2).performClick();
        SearchActivityReport search = open(SearchActivityReport.class, shadowOf(a).getNextStartedActivity());
        ((EditText) search.findViewById(R.id.report_search_key)).setText("周报");
        // The keyword matches r1 only.
        search.findViewById(R.id.report_search_go).performClick();
        waitFor(() -> reports(search, R.id.listview).equals(Arrays.asList("r1")));
        shadowOf((ListView) search.findViewById(R.id.listview)).performItemClick(1);
        // Tapping a search result passes that report's id to the next screen.
        assertEquals("r1", shadowOf(search).getNextStartedActivity().getStringExtra("report_id"));
    }

    @Test
    public void menuWritesEachTypeAndANewReportNeedsContentAndReceivers() {
        ReportActivity a = open(ReportActivity.class, new Intent());
        // Menu items in the order of report types 1 to 4, so items[type - 1] must start a form of
        // that type.
        int[] items = {R.id.new_day, R.id.new_week, R.id.new_month, R.id.new_work};
        for (int type = 1; type <= 4; type++) {
            // Each pass reopens the menu, so the latest popup is always the one just shown.
            a.findViewById(R.id.layout_operate).performClick();
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            menu.getContentView().findViewById(items[type - 1]).performClick();
            assertEquals(type, shadowOf(a).getNextStartedActivity().getIntExtra("report_type", 0));
        }
        // Type 3 gives the monthly report title.
        NewReportActivity form = open(NewReportActivity.class, new Intent().putExtra("report_type", 3));
        assertEquals("新建月报", ((TextView) form.findViewById(R.id.tv_public_title)).getText().toString());
        // Sending checks title and content first; only once both are filled does it ask for
        // receivers.
        form.findViewById(R.id.tv_public_send).performClick();
        waitForToast("请填写标题和内容");
        ((EditText) form.findViewById(R.id.report_new_title)).setText("三月月报");
        ((EditText) form.findViewById(R.id.report_new_content)).setText("完成三门课程教学。");
        form.findViewById(R.id.tv_public_send).performClick();
        waitForToast("请选择接收人");

        form.findViewById(R.id.report_new_receivers).performClick();
        // The receivers field opens the contacts screen as a picker.
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(ContactsActivity.class.getName(), pick.getComponent().getClassName());
        // Feeds the form a picker result holding one contact.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("select_contact",
                (Serializable) Arrays.asList(contact(server, "u1004"))));
        form.findViewById(R.id.tv_public_send).performClick();
        // A complete report is saved and the form finishes.
        waitFor(form::isFinishing);
        // The new record is stored under the next id, r3, with the chosen type and receiver.
        JSONObject stored = report("r3");
        assertEquals(3, stored.getIntValue("type"));
        assertEquals("u1004", stored.getJSONArray("receiver_list").getJSONObject(0).getString("receiver_id"));
        // Resuming reloads the list, so the newest report, r3, comes first.
        a.onResume();
        waitFor(() -> reports(a, R.id.lv_all).get(0).equals("r3"));
    }

    @Test
    public void authorSeesTheReceiversAndAddsOne() {
        // Opened as u1001, the author of r1, so the change button is available.
        ReportDetialActivity detail = open(ReportDetialActivity.class, new Intent()
                .putExtra("report_id", "r1").putExtra("u_id", "u1001").putExtra("is_speak", false));
        TextView receivers = (TextView) detail.findViewById(R.id.report_detail_receivers);
        // The label shows the receiver count in brackets.
        waitFor(() -> "接收人（2）".equals(receivers.getText().toString()));
        receivers.performClick();
        ReportRecevierListActivity list = open(ReportRecevierListActivity.class, shadowOf(detail).getNextStartedActivity());
        ListView rows = (ListView) list.findViewById(R.id.lv_listview);
        assertEquals(Arrays.asList("李娜", "王强"), rows((ListView) rows, (ReportRecevier r) -> r.getReceiver_name()));
        // Builds the row at adapter position 1, held as first, to check its status label reads as
        // read.
        View first = rows.getAdapter().getView(1, null, rows);
        assertEquals("已读", ((TextView) first.findViewById(R.id.report_item_sub)).getText().toString());

        detail.findViewById(R.id.report_detail_change).performClick();
        // Kept so the change screen's result can be delivered back to the detail at the end.
        Intent change = shadowOf(detail).getNextStartedActivity();
        ChangeRecipientActivity c = open(ChangeRecipientActivity.class, change);
        ViewGroup grid = (ViewGroup) c.findViewById(R.id.recipient_gridview);
        ((android.widget.GridView) grid).performItemClick(null, 0, 0);
        // Tapping grid cell 0 opens the contact picker.
        Intent pick = shadowOf(c).getNextStartedActivity();
        // The list includes u1001, the author, so sending is refused with a toast.
        List<ContactUserInfo> chosen = new ArrayList<ContactUserInfo>(Arrays.asList(contact(server, "u1002"),
                contact(server, "u1003"), contact(server, "u1001")));
        shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("select_contact", (Serializable) chosen));
        c.findViewById(R.id.tv_public_send).performClick();
        waitForToast("不能自己添加自己");

        // Swapping the author for u1004 leaves a list the screen accepts.
        chosen.set(2, contact(server, "u1004"));
        shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("select_contact", (Serializable) chosen));
        c.findViewById(R.id.tv_public_send).performClick();
        // Sending asks for confirmation in a popup before writing.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.confirm).performClick();
        waitForToast("变更成功");
        assertTrue(c.isFinishing());
        // The stored receiver list ends with three entries.
        assertEquals(3, report("r1").getJSONArray("receiver_list").size());
        // Returning the change screen's result makes the detail reload its count.
        shadowOf(detail).receiveResult(change, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        waitFor(() -> "接收人（3）".equals(receivers.getText().toString()));
    }

    @Test
    public void onlyTheAuthorChangesReceiversAndAFailedLoadSaysSo() {
        // Opened for r2 as u1002, who did not write it, with an empty starting list.
        ChangeRecipientActivity c = open(ChangeRecipientActivity.class, new Intent().putExtra("boardid", "r2")
                .putExtra("account", "u1002").putExtra("choose_list", new ArrayList<ReportRecevier>()));
        ((android.widget.GridView) c.findViewById(R.id.recipient_gridview)).performItemClick(null, 0, 0);
        shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("select_contact", (Serializable) Arrays.asList(contact(server, "u1004"))));
        c.findViewById(R.id.tv_public_send).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.confirm).performClick();
        // The change is refused with a failure toast and the stored list keeps its single entry.
        waitForToast("变更失败");
        assertEquals(1, report("r2").getJSONArray("receiver_list").size());

        // With the server stopped, the report list shows its load-failure view.
        server.stop();
        ReportActivity a = open(ReportActivity.class, new Intent());
        waitFor(() -> a.findViewById(R.id.layout_load_fail).getVisibility() == View.VISIBLE);
    }
}
