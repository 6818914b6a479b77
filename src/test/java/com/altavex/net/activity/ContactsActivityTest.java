/*
 * Walks the contacts screens end to end, from the favourites and departments tabs, a department's
 * people and a person's card, through picking people for a form, and holds the helpers the other
 * picker tests import. The screens start each other with intents; a test takes the intent a screen
 * started, builds the next screen from it with open, and where a screen was started for a result,
 * passes that result back with receiveResult. Favourites are added and removed on the server, so
 * each test checks both the views and the favourites table. Every test here runs as zhangwei
 * (u1001), set before each one.
 */
package com.altavex.net.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.StandInTestBase;
import com.altavex.net.bean.Contact;
import com.altavex.net.bean.ContactUserInfo;
import com.altavex.net.bean.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactsActivityTest extends StandInTestBase {

    @Before
    public void signIn() {
        // Every screen here checks whom it is showing against the signed-in user, for example to
        // refuse calling oneself.
        AppLoader.getInstance().setmUserInfo(JSON.toJavaObject(server.find("users", "login_id", "zhangwei"), UserInfo.class));
    }

    /**
     * Points the given intent at the screen class, so a caller can pass a bare intent or one taken
     * from an earlier screen; the intent is changed in place.
     */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /**
     * Tab 0 holds the favourites fragment and tab 1 the departments; a tab's view exists only once
     * the fragment has been created, as the department tab's click creates it.
     */
    static ListView list(ContactsActivity a, int tab) {
        Fragment f = a.getSupportFragmentManager().getFragments().get(tab);
        return (ListView) f.getView().findViewById(R.id.listview);
    }

    /** The names in a list's rows, header and footer rows left out. */
    static List<String> names(ListView list) {
        // Rows hold either a Contact (a department) or a ContactUserInfo (a person); any other
        // non-null item would throw ClassCastException.
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item != null) {
                names.add(item instanceof Contact ? ((Contact) item).getName() : ((ContactUserInfo) item).getName());
            }
        }
        return names;
    }

    /**
     * Loads a contact row from the server's contacts table into the same bean the screens pass
     * between each other.
     */
    static ContactUserInfo contact(StandInServer server, String id) {
        return JSON.toJavaObject(server.find("contacts", "id", id), ContactUserInfo.class);
    }

    /**
     * Clicks a button in the newest dialog, which must use the app's own layout with
     * dialog_positive and dialog_negative.
     */
    static void confirm(boolean yes) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(yes ? R.id.dialog_positive : R.id.dialog_negative).performClick();
    }

    @SuppressWarnings("unchecked")
    static List<String> ids(Intent data, String key) {
        List<String> ids = new ArrayList<String>();
        for (Object o : (List<Object>) data.getSerializableExtra(key)) {
            ids.add(o instanceof Contact ? ((Contact) o).getId() : ((ContactUserInfo) o).getId());
        }
        return ids;
    }

    @Test
    public void looksUpAPersonThroughTheirDepartmentAndMakesThemAFavourite() {
        // contacts_from 1 opens the screen for browsing rather than picking, starting on
        // favourites, where lina is the only seeded entry.
        ContactsActivity a = open(ContactsActivity.class, new Intent().putExtra("contacts_from", 1));
        waitFor(() -> names(list(a, 0)).equals(Arrays.asList("李娜")));
        a.findViewById(R.id.contacts_tab_department).performClick();
        ListView departments = list(a, 1);
        waitFor(() -> departments.getCount() == 4);
        // Position 1 opens the registry office, which lists one person, wangqiang.
        shadowOf(departments).performItemClick(1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("教务处", ((Contact) next.getSerializableExtra("organiztion")).getName());

        ContactFirstLevelActivity people = open(ContactFirstLevelActivity.class, next);
        ListView peopleList = (ListView) people.findViewById(R.id.listview);
        waitFor(() -> names(peopleList).equals(Arrays.asList("王强")));
        // Position 0 of the people list holds no person, so 1 is the first person.
        shadowOf(peopleList).performItemClick(1);
        ContactDetailActivity card = open(ContactDetailActivity.class, shadowOf(people).getNextStartedActivity());
        assertEquals("13800138003", ((TextView) card.findViewById(R.id.tea_phone)).getText().toString());
        assertEquals("科员", ((TextView) card.findViewById(R.id.tea_duty)).getText().toString());

        card.findViewById(R.id.set_favourite).performClick();
        waitForToast("已设置为常用联系人");
        assertTrue(card.findViewById(R.id.set_favourite).isActivated());
        // A favourites row now holds u1003, wangqiang's id.
        assertNotNull(server.table("favourites").stream().filter(o -> "u1003".equals(((com.alibaba.fastjson.JSONObject) o).getString("f_user_id"))).findFirst().orElse(null));
        // the favourites tab follows the card
        assertEquals(Arrays.asList("李娜", "王强"), names(list(a, 0)));
    }

    @Test
    public void cardCallsTextsAndSavesThePersonButNotOneself() {
        ContactDetailActivity card = open(ContactDetailActivity.class, new Intent().putExtra("account", contact(server, "u1003")));
        card.findViewById(R.id.call).performClick();
        // Calling first offers a choice list; item 0 dials the stored phone.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        assertEquals("tel:13800138003", shadowOf(card).getNextStartedActivity().getDataString());
        card.findViewById(R.id.message).performClick();
        assertEquals("smsto:13800138003", shadowOf(card).getNextStartedActivity().getDataString());
        card.findViewById(R.id.add_contacts).performClick();
        Intent insert = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("王强", insert.getStringExtra("name"));

        // u1001 is the signed-in user's own card, so every action below is refused.
        ContactDetailActivity own = open(ContactDetailActivity.class, new Intent().putExtra("account", contact(server, "u1001")));
        own.findViewById(R.id.call).performClick();
        waitForToast("禁止向自己拨号！");
        own.findViewById(R.id.set_favourite).performClick();
        waitForToast("不能设置自己为常用联系人！");
        // The one row is lina's seeded favourite; nothing was added.
        assertEquals(1, server.table("favourites").size());
    }

    @Test
    public void removingAFavouriteOnTheCardTakesItOffTheServer() {
        ContactUserInfo lina = contact(server, "u1002");
        // Marks the card as already a favourite, so the star click removes it instead of adding.
        lina.setIs_collect(1);
        ContactDetailActivity card = open(ContactDetailActivity.class, new Intent().putExtra("account", lina));
        card.findViewById(R.id.set_favourite).performClick();
        waitForToast("取消收藏");
        assertTrue(server.table("favourites").isEmpty());
        assertEquals(false, card.findViewById(R.id.set_favourite).isActivated());
    }

    @Test
    public void picksSeveralPeopleAndADepartmentForAForm() {
        // A contact chosen earlier is passed in and stays chosen, so it comes first in the result.
        ArrayList<ContactUserInfo> earlier = new ArrayList<ContactUserInfo>(Arrays.asList(contact(server, "u1003")));
        ContactsActivity a = open(ContactsActivity.class, new Intent().putExtra("executer_type", 1).putExtra("choose_list", earlier));
        ListView favourites = list(a, 0);
        // Waits until the favourites have loaded past the rows that hold no person.
        waitFor(() -> favourites.getCount() > 2);
        shadowOf(favourites).performItemClick(1);
        a.findViewById(R.id.contacts_tab_department).performClick();
        ListView departments = list(a, 1);
        waitFor(() -> departments.getCount() == 4);
        // Ticks the department's box on its row without opening it; the department at row 2 has id
        // o3.
        departments.getAdapter().getView(2, null, departments).findViewById(R.id.org_item_check).performClick();
        // Sending returns people under select_contact and departments under organize.
        a.findViewById(R.id.tv_public_send).performClick();

        Intent result = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(Arrays.asList("u1003", "u1002"), ids(result, "select_contact"));
        assertEquals(Arrays.asList("o3"), ids(result, "organize"));
    }

    @Test
    public void picksOneApproverAfterConfirmingAndNeverOneself() {
        // executer_type 2 picks a single approver, so one confirmed pick ends the screen.
        ContactsActivity a = open(ContactsActivity.class, new Intent().putExtra("executer_type", 2));
        ListView favourites = list(a, 0);
        waitFor(() -> favourites.getCount() > 2);
        shadowOf(favourites).performItemClick(1);
        confirm(false);
        // The cancelled pick was not kept in the screen's chosen list.
        assertTrue(a.mChoose.isEmpty());
        assertEquals(false, ((ContactUserInfo) favourites.getItemAtPosition(1)).mSelect);
        shadowOf(favourites).performItemClick(1);
        confirm(true);
        assertTrue(a.isFinishing());
        assertEquals(Arrays.asList("u1002"), ids(shadowOf(a).getResultIntent(), "select_contact"));

        // inside a department: oneself can't be picked; a person confirmed there ends the picking
        ContactsActivity b = open(ContactsActivity.class, new Intent().putExtra("executer_type", 2));
        b.findViewById(R.id.contacts_tab_department).performClick();
        waitFor(() -> list(b, 1).getCount() == 4);
        // The department at position 0 lists lina and zhangwei.
        shadowOf(list(b, 1)).performItemClick(0);
        Intent toDepartment = shadowOf(b).getNextStartedActivity();
        ContactFirstLevelActivity people = open(ContactFirstLevelActivity.class, toDepartment);
        ListView peopleList = (ListView) people.findViewById(R.id.listview);
        waitFor(() -> names(peopleList).equals(Arrays.asList("李娜", "张伟")));
        // Position 2 is zhangwei, the signed-in user himself.
        shadowOf(peopleList).performItemClick(2);
        waitForToast("不能选择自己");
        shadowOf(peopleList).performItemClick(1);
        confirm(true);
        // The department screen returns its pick to the picker, which then finishes with the same
        // contact.
        shadowOf(b).receiveResult(toDepartment, Activity.RESULT_OK, shadowOf(people).getResultIntent());
        assertTrue(b.isFinishing());
        assertEquals(Arrays.asList("u1002"), ids(shadowOf(b).getResultIntent(), "select_contact"));
    }

    @Test
    public void managesFavourites() {
        ContactsActivity a = open(ContactsActivity.class, new Intent().putExtra("contacts_from", 1));
        waitFor(() -> names(list(a, 0)).size() == 1);
        // In browsing mode the send button opens the favourites manager.
        a.findViewById(R.id.tv_public_send).performClick();
        Intent toManage = shadowOf(a).getNextStartedActivity();
        ManageFavouriteContacts manage = open(ManageFavouriteContacts.class, toManage);
        ListView favourites = (ListView) manage.findViewById(R.id.listview);
        assertEquals(Arrays.asList("李娜"), names(favourites));
        shadowOf(favourites).performItemClick(0);
        confirm(true);
        waitForToast("已移出常用联系人");
        assertTrue(server.table("favourites").isEmpty());
        // The manager reports a change so the favourites tab can reload.
        assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());

        // With RESULT_OK the tab reloads from the server and, with no favourites left, shows the
        // empty text.
        shadowOf(a).receiveResult(toManage, Activity.RESULT_OK, null);
        TextView empty = (TextView) a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.tv_empty);
        waitFor(() -> "没有常用联系人".equals(empty.getText().toString()) && names(list(a, 0)).isEmpty());
    }

    @Test
    public void serverRefusalAndNetworkFailureAreShown() {
        ContactUserInfo gone = contact(server, "u1003");
        // The card keeps the converted contact while the server no longer knows it, so the server
        // refuses to add it.
        server.table("contacts").remove(server.find("contacts", "id", "u1003"));
        ContactDetailActivity card = open(ContactDetailActivity.class, new Intent().putExtra("account", gone));
        card.findViewById(R.id.set_favourite).performClick();
        waitForToast("联系人不存在");
        assertEquals(false, card.findViewById(R.id.set_favourite).isActivated());
        // After the refusal the star is neither on nor disabled, so the user can try again.
        assertTrue(card.findViewById(R.id.set_favourite).isEnabled());

        // With the server down the favourites load fails and the tab shows its failure layout.
        server.stop();
        ContactsActivity a = open(ContactsActivity.class, new Intent().putExtra("contacts_from", 1));
        View failed = a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.layout_load_fail);
        waitFor(() -> failed.getVisibility() == View.VISIBLE);
    }
}
