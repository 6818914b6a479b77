/*
 * Covers the approval home screen and the filtered list. The tests check paging, the waiting mark,
 * the shortcuts, the new-request menu, the filter tabs, search, the reload after a form returns,
 * and the failed-load layout. Each test seeds requests in the server table and waits until the
 * list's items match the expected audit ids, which ids() reads from the adapter. The detail tests
 * also call ids() to check the followed list.
 */
package com.altavex.net.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.altavex.net.R;
import com.altavex.net.bean.ApproveItem;
import com.altavex.net.util.Const;
import com.altavex.net.util.SPUtils;
import com.altavex.net.widget.XListView;
import com.altavex.net.widget.cascadingmenu.ExpandTabView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ApprovalListTest extends ApprovalTestBase {

    /**
     * The ids come back in adapter order. items() skips any position whose item is not an
     * ApproveItem, such as header or footer rows.
     */
    static List<String> ids(AdapterView<?> list) {
        List<String> ids = new ArrayList<String>();
        for (ApproveItem item : items(list, ApproveItem.class)) {
            ids.add(item.getAudit_id());
        }
        return ids;
    }

    @Test
    public void homeListsMineTwentyAPageMarksWhatWaitsAndOpensRows() {
        // Requests 1 to 20 come from u1001 and request 21 waits for u1001, which gives 21 matches.
        // Request 22 involves only u1002 and u1003 and must stay out.
        for (int i = 1; i <= 20; i++) {
            approval(String.valueOf(i), "2", "u1001", "u1002");
        }
        approval("21", "2", "u1002", "u1001");
        approval("22", "2", "u1002", "u1003");
        ActivityController<ApprovalActivity> controller = Robolectric.buildActivity(ApprovalActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ApprovalActivity.class)).setup();
        ApprovalActivity home = controller.get();
        XListView list = (XListView) home.findViewById(R.id.listview);
        // The first page stops at 20 rows. The waiting mark shows because request 21 waits for the
        // signed-in user.
        waitFor(() -> ids(list).size() == 20 && visibility(home, R.id.read_status) == View.VISIBLE);
        assertEquals("21", ids(list).get(0));
        // Loading more brings the 21st match, which is request 1, to the end.
        home.onLoadMore();
        waitFor(() -> ids(list).size() == 21);
        assertEquals("1", ids(list).get(20));
        // Pause and resume reload from the first page, which drops the list back to 20 rows.
        controller.pause().resume();
        waitFor(() -> ids(list).size() == 20);
        // Position 2 is the first item, request 21, because the earlier positions do not hold
        // ApproveItems.
        shadowOf(list).performItemClick(2);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(ApprovalDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("21", detail.getStringExtra("audit_id"));
    }

    @Test
    public void homeWithNothingWaitingShowsNoMarkAndItsShortcutsOpenTheFilteredList() {
        ApprovalActivity home = open(ApprovalActivity.class, new Intent());
        waitFor(() -> "暂无审批".equals(text(home, R.id.tv_empty)));
        assertEquals(View.GONE, visibility(home, R.id.read_status));
        // Each pair holds a shortcut view id and the navigation extra that the list must be
        // started with.
        int[][] shortcuts = {{R.id.approve_dealwith_layout, 1}, {R.id.approve_sendout, 2}, {R.id.approve_focused, 4}};
        for (int[] shortcut : shortcuts) {
            click(home, shortcut[0]);
            Intent list = shadowOf(home).getNextStartedActivity();
            assertEquals(ApprovalListActivity.class.getName(), list.getComponent().getClassName());
            assertEquals(shortcut[1], list.getIntExtra("navigation", -1));
        }
    }

    @Test
    public void newRequestMenuOpensTheFormsAndSchoolLeaveOnlyForSchoolLeaders() {
        ApprovalActivity home = open(ApprovalActivity.class, new Intent());
        click(home, R.id.approve_new);
        click(popup().getContentView(), R.id.absent);
        assertEquals(NewAbsentActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(home, R.id.approve_new);
        // Without a matching org_name in SPUtils, the school-leader leave entry only shows a
        // toast.
        click(popup().getContentView(), R.id.tv_xiaoji);
        waitForToast("对不起，您没有权限发起校级领导请假审批");
        // assertNull confirms that the refusal started no activity.
        assertNull(shadowOf(home).getNextStartedActivity());
        // Setting org_name is enough for the same tap to open the leader leave form.
        SPUtils.put(home, "org_name", "校领导室");
        click(home, R.id.approve_new);
        click(popup().getContentView(), R.id.tv_xiaoji);
        Intent leave = shadowOf(home).getNextStartedActivity();
        assertEquals(NewLeaderLeaveActivity.class.getName(), leave.getComponent().getClassName());
        assertEquals(Const.xleave, leave.getIntExtra(Const.type, 0));
    }

    @Test
    public void listFiltersBySourceTypeAndStatusAndOpensRows() {
        approval("1", "2", "u1002", "u1001");
        approval("2", "4", "u1002", "u1001");
        approval("3", "2", "u1001", "u1002");
        // Request 4 is marked agreed at both the request level and the step level.
        approval("4", "4", "u1002", "u1001").put("status", 10);
        step("4", 0).put("status", 10);
        approval("5", "26", "u1002", "u1001");
        ApprovalListActivity screen = open(ApprovalListActivity.class, new Intent().putExtra("navigation", 1));
        ListView list = (ListView) screen.findViewById(R.id.approvelistView);
        // Navigation 1 shows 5, 2 and 1 in that order. Request 3, where u1001 is the requester,
        // and the agreed request 4 are left out.
        waitFor(() -> ids(list).equals(Arrays.asList("5", "2", "1")));
        // Position 1 is request 5, a type 26 notice, which opens the notice detail instead of the
        // plain one.
        shadowOf(list).performItemClick(1);
        Intent notice = shadowOf(screen).getNextStartedActivity();
        assertEquals(ApprovalNoticeDetailActivity.class.getName(), notice.getComponent().getClassName());
        ExpandTabView tabs = (ExpandTabView) screen.findViewById(R.id.expandtabview);
        // Each tab child is a ListView, and a click on one of its items reloads the list with that
        // filter.
        shadowOf((ListView) tabs.getChildAt(2)).performItemClick(2);
        waitFor(() -> ids(list).equals(Arrays.asList("2")));
        shadowOf((ListView) tabs.getChildAt(1)).performItemClick(0);
        waitFor(() -> ids(list).equals(Arrays.asList("4", "2")));
        shadowOf((ListView) tabs.getChildAt(3)).performItemClick(2);
        waitFor(() -> ids(list).equals(Arrays.asList("4")));
        // Position 1 is now request 4. Its audit_type_id is passed on as the type extra.
        shadowOf(list).performItemClick(1);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ApprovalDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("4", detail.getStringExtra("type"));
        assertEquals("4", detail.getStringExtra("audit_id"));
    }

    @Test
    public void searchFindsByContentAndRefusesAnEmptyBox() {
        approval("1", "2", "u1002", "u1001");
        approval("2", "4", "u1001", "u1003");
        ApprovalListActivity screen = open(ApprovalListActivity.class, new Intent());
        click(screen, R.id.search_layout);
        SearchActivityApproval search = follow(screen, SearchActivityApproval.class);
        // The empty box is refused with a toast before any search is made.
        click(search, R.id.tv_confirm);
        waitForToast("请输入内容");
        // Only request 2 has the content 事由2, so it is the only hit.
        type(search, R.id.edt_search, "事由2");
        click(search, R.id.tv_confirm);
        ListView list = (ListView) search.findViewById(R.id.searchlistView);
        waitFor(() -> ids(list).equals(Arrays.asList("2")));
        shadowOf(list).performItemClick(1);
        assertEquals("2", shadowOf(search).getNextStartedActivity().getStringExtra("audit_id"));
    }

    @Test
    public void aNewRequestSentFromTheListShowsWhenTheFormReturns() {
        ApprovalListActivity screen = open(ApprovalListActivity.class, new Intent().putExtra("navigation", 2));
        waitFor(() -> "暂无审批".equals(text(screen, R.id.tv_empty)));
        click(screen, R.id.operate_layout);
        click(popup().getContentView(), R.id.businesstrip);
        Intent form = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewBusinessTripccActivity.class.getName(), form.getComponent().getClassName());
        // The request is seeded while the form is open, so only the reload triggered by the
        // returned result can show it.
        approval("1", "4", "u1001", "u1002");
        shadowOf(screen).receiveResult(form, Activity.RESULT_OK, new Intent());
        waitFor(() -> ids((ListView) screen.findViewById(R.id.approvelistView)).equals(Arrays.asList("1")));
    }

    @Test
    public void aFailedFirstLoadShowsTheReloadLayout() {
        // With the server stopped, the first load fails and the reload layout is shown instead of
        // the list.
        server.stop();
        ApprovalActivity home = open(ApprovalActivity.class, new Intent());
        waitFor(() -> visibility(home, R.id.layout_load_fail) == View.VISIBLE);
    }
}
