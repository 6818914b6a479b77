/*
 * Checks the related-request picker and its search screen. A form opens the picker with its
 * current relations in Const.RELATE_LIST and gets the whole choice back as
 * Const.ASSOCIATE_APPROVE. rows() reports each request id with a * when it is checked, and check()
 * taps a row's check mark. This class does not clear the approvals table, so it works on requests
 * 1 and 2 that the server already holds, plus a clone.
 */
package com.altavex.net.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.altavex.net.R;
import com.altavex.net.bean.AssociatedApprove;
import com.altavex.net.util.Const;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.altavex.net.activity.ContactsActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AssociateApproveActivityTest extends NewApprovalTestBase {

    /** The numbers of the list's requests, with a * on the checked ones. */
    static List<String> rows(ListView list) {
        // Reads the adapter directly and keeps only AssociatedApprove items. For example, a
        // checked request 1 appears as "1*".
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof AssociatedApprove) {
                AssociatedApprove a = (AssociatedApprove) list.getAdapter().getItem(i);
                rows.add(a.getAudit_id() + (a.isIs_checked() ? "*" : ""));
            }
        }
        return rows;
    }

    /** Taps the check mark of a request's row. */
    static void check(ListView list, int position) {
        // Builds a fresh row view for the adapter position and clicks its check mark. The click
        // has to change the item itself, because the row view is thrown away.
        list.getAdapter().getView(position, null, list).findViewById(R.id.associate_check).performClick();
    }

    @Test
    public void picksRelatedRequestsByKindAndBySearchAndReturnsThemToTheForm() {
        // Request 3 is a copy of request 1 with a new id, number and content, so searching for 培训
        // finds only request 3.
        JSONObject training = (JSONObject) server.find("approvals", "audit_id", "1").clone();
        training.put("audit_id", "3");
        training.put("audit_no", "202405080003");
        training.put("audit_content", "外出培训");
        server.table("approvals").add(training);
        AssociatedApprove first = JSON.toJavaObject(server.find("approvals", "audit_id", "1"), AssociatedApprove.class);
        // as the business-trip form opens it, with what it has related already
        AssociateApproveActivity picker = open(AssociateApproveActivity.class,
                new Intent().putExtra(Const.RELATE_LIST, new ArrayList<Object>(Arrays.asList(first))));
        ListView list = (ListView) picker.findViewById(R.id.listview);
        // Request 1, passed in as already related, starts out checked.
        waitFor(() -> rows(list).equals(Arrays.asList("3", "2", "1*")));
        ViewGroup tabs = (ViewGroup) picker.findViewById(R.id.id_gallery);
        // The third tab narrows the list to request 2. Adapter position 0 holds a row that is not
        // an item, so request 2 is at position 1.
        tabs.getChildAt(2).performClick();
        waitFor(() -> rows(list).equals(Arrays.asList("2")));
        check(list, 1);

        picker.findViewById(R.id.rl_associated_request_kind).performClick();
        Intent toSearch = shadowOf(picker).getNextStartedActivity();
        SearchActivityAssociate search = open(SearchActivityAssociate.class, toSearch);
        type(search, R.id.et_search, "培训");
        search.findViewById(R.id.tv_search).performClick();
        ListView found = (ListView) search.findViewById(R.id.listview);
        waitFor(() -> rows(found).equals(Arrays.asList("3")));
        check(found, 0);
        search.findViewById(R.id.tv_public_send).performClick();
        // Hands the search's result to the picker, which must merge it and then set its own OK
        // result.
        shadowOf(picker).receiveResult(toSearch, Activity.RESULT_OK, shadowOf(search).getResultIntent());

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        List<?> chosen = (List<?>) shadowOf(picker).getResultIntent().getSerializableExtra(Const.ASSOCIATE_APPROVE);
        // The order is the prior relation first, then the tab pick, then the search pick.
        assertEquals(Arrays.asList("1", "2", "3"), Arrays.asList(((AssociatedApprove) chosen.get(0)).getAudit_id(),
                ((AssociatedApprove) chosen.get(1)).getAudit_id(), ((AssociatedApprove) chosen.get(2)).getAudit_id()));
    }

    @Test
    public void searchLeavesOutTheRequestsAlreadyRelatedAndSaysWhenNothingIsLeft() {
        AssociatedApprove first = JSON.toJavaObject(server.find("approvals", "audit_id", "1"), AssociatedApprove.class);
        // Request 1 is already related and audit_id 2 is passed, so an empty query leaves nothing
        // to list and the empty view shows.
        SearchActivityAssociate search = open(SearchActivityAssociate.class, new Intent()
                .putExtra(Const.RELATE_LIST, new ArrayList<Object>(Arrays.asList(first))).putExtra("audit_id", "2"));
        search.findViewById(R.id.tv_search).performClick();
        waitFor(() -> search.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) search.findViewById(R.id.listview)).getCount());
    }
}
