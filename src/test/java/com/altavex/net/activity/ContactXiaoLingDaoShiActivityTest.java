/*
 * Tests the school-leaders picker, opened with a department code and title like the business-trip
 * form opens it. The list loads asynchronously from the server, so setup waits for both leaders
 * before any test reads rows. A pick is confirmed in a dialog: confirming finishes with RESULT_OK
 * and the chosen contact, cancelling clears the row's choice, and pressing sure with nothing
 * chosen finishes with RESULT_CANCELED.
 */
package com.altavex.net.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.StandInTestBase;
import com.altavex.net.bean.ContactUserInfo;
import com.altavex.net.bean.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static com.altavex.net.activity.ContactsActivityTest.confirm;
import static com.altavex.net.activity.ContactsActivityTest.ids;
import static com.altavex.net.activity.ContactsActivityTest.names;
import static com.altavex.net.activity.ContactsActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactXiaoLingDaoShiActivityTest extends StandInTestBase {

    private ContactXiaoLingDaoShiActivity a;
    private ListView list;

    @Before
    public void openLeaders() {
        // The picker reads the signed-in staff user, so zhangwei is set before the screen opens.
        AppLoader.getInstance().setmUserInfo(JSON.toJavaObject(server.find("users", "login_id", "zhangwei"), UserInfo.class));
        // as NewBusinessTripccActivity opens it for the administrative leader
        a = open(ContactXiaoLingDaoShiActivity.class, new Intent().putExtra("BMLX", "001008010").putExtra("title", "校领导"));
        list = (ListView) a.findViewById(R.id.listview);
        waitFor(() -> names(list).size() == 2);
    }

    /**
     * Builds a fresh row view from the adapter and reads its index letter; position 0 holds no
     * leader, so leaders sit at rows 1 and 2.
     */
    private String letter(int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.contact_letter)).getText().toString();
    }

    @Test
    public void picksALeaderFromTheIndexedListAfterConfirming() {
        assertEquals("校领导", ((TextView) a.findViewById(R.id.tv_public_title)).getText().toString());
        assertEquals(Arrays.asList("陈静", "赵敏"), names(list));
        assertEquals("C", letter(1));
        assertEquals("Z", letter(2));

        // Clicking a row asks for confirmation before anything is chosen.
        list.getAdapter().getView(2, null, list).performClick();
        assertEquals("您确定添加赵敏吗？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        confirm(true);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // u1004 is the server id of the leader at row 2.
        assertEquals(Arrays.asList("u1004"), ids(shadowOf(a).getResultIntent(), "select_contact"));
    }

    @Test
    public void cancellingTheConfirmUnchoosesTheLeader() {
        list.getAdapter().getView(1, null, list).performClick();
        confirm(false);
        // Cancelling the dialog clears the choice flag on that same row's item.
        assertFalse(((ContactUserInfo) list.getItemAtPosition(1)).mSelect);
        // Nothing is chosen, so pressing sure finishes without a result.
        a.findViewById(R.id.sure).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
