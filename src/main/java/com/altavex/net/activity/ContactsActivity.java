/*
 * Hosts the favourites fragment and the department fragment in one container and shows one at a
 * time. mChoose and contacts hold the current choice, which the fragments and their row adapters
 * reach through this activity. Row callbacks (detail, choose person, choose department, user info)
 * are passed on to the fragment that owns the rows. The choice leaves only through setBackData,
 * which copies both lists into the result and finishes. Results from screens the fragments start
 * come back here and either refresh the favourites tab or replace the choice.
 */
package com.altavex.net.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.altavex.net.R;
import com.altavex.net.bean.Contact;
import com.altavex.net.bean.ContactUserInfo;
import com.altavex.net.frament.CommonContacts;
import com.altavex.net.frament.DepartmentContacts;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * The address book, with a favourites tab and a departments tab. With contacts_from 1 it is for
 * looking people up (rows open cards; the top button manages favourites). Otherwise it picks
 * people for a form: executer_type 1 picks several (and whole departments), 2 picks one after a
 * confirm; choose_list and organize bring the earlier choice. It returns select_contact (people)
 * and organize (departments).
 */
@ContentView(R.layout.activity_contacts)
public class ContactsActivity extends ContactBaseActivity {

    @ViewInject(R.id.tv_public_title)
    private TextView title;
    @ViewInject(R.id.tv_public_send)
    private TextView send;
    @ViewInject(R.id.contacts_tab_common)
    private TextView tabCommon;
    @ViewInject(R.id.contacts_tab_department)
    private TextView tabDepartment;

    /** The people chosen so far. */
    public List<ContactUserInfo> mChoose = new ArrayList<ContactUserInfo>();
    /** The departments chosen so far. */
    public List<Contact> contacts = new ArrayList<Contact>();

    private CommonContacts common;
    private DepartmentContacts department;
    private int from;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // A missing extra gives 0, so any caller that does not pass 1 gets the picker mode.
        from = getIntent().getIntExtra("contacts_from", 0);
        // The earlier choice is loaded before the fragments are added, so they see it when they
        // first draw.
        if (getIntent().getSerializableExtra("choose_list") != null) {
            mChoose.addAll((List<ContactUserInfo>) getIntent().getSerializableExtra("choose_list"));
        }
        if (getIntent().getSerializableExtra("organize") != null) {
            contacts.addAll((List<Contact>) getIntent().getSerializableExtra("organize"));
        }
        title.setText(from == 1 ? "通讯录" : "选择联系人");
        send.setText(from == 1 ? "管理" : "确定");
        common = new CommonContacts();
        department = new DepartmentContacts();
        // Both fragments are added once and the department one is hidden, so a tab switch only
        // toggles visibility and each tab keeps its state; the favourites tab starts visible,
        // which matches tabCommon being selected below.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.contacts_container, common)
                .add(R.id.contacts_container, department)
                .hide(department)
                .commit();
        tabCommon.setSelected(true);
    }

    @OnClick({R.id.contacts_tab_common, R.id.contacts_tab_department})
    private void onTabClick(View v) {
        // Any click that is not on the favourites tab counts as the department tab.
        boolean showCommon = v.getId() == R.id.contacts_tab_common;
        tabCommon.setSelected(showCommon);
        tabDepartment.setSelected(!showCommon);
        getSupportFragmentManager().beginTransaction()
                .show(showCommon ? common : department)
                .hide(showCommon ? department : common)
                .commit();
    }

    @OnClick(R.id.iv_public_back)
    private void onBackClick(View v) {
        finish();
    }

    @OnClick(R.id.tv_public_send)
    private void onSendClick(View v) {
        if (from == 1) {
            common.manageContacts();
        } else {
            setBackData();
        }
    }

    private void setBackData() {
        Intent intent = new Intent();
        // Fresh ArrayLists are put in, so the result is a Serializable snapshot of the choice at
        // this moment.
        intent.putExtra("select_contact", new ArrayList<ContactUserInfo>(mChoose));
        intent.putExtra("organize", new ArrayList<Contact>(contacts));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void chooseDone(List<ContactUserInfo> chosen) {
        setBackData();
    }

    @Override
    public void restoreData(String uid) {
        // Every chosen person is dropped here before the favourites fragment restores; what it
        // does with uid is up to that fragment.
        mChoose.clear();
        common.restoreData(uid);
    }

    @Override
    public void enterPersonDetail(int position) {
        common.enterPersonDetail(position);
    }

    @Override
    public void choosePerson(int position) {
        common.choosePerson(position);
    }

    @Override
    public void updateUserInfo(ContactUserInfo contactUserInfo) {
        common.updateUserInfo(contactUserInfo);
    }

    /** The check box of a department row (OrganizationAdapter). */
    public void chooseOrganzation(int position) {
        department.chooseOrganzation(position);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The mask drops the upper bits that the support fragment manager adds to a request code
        // started from a fragment, so a fragment's request 200 still matches here.
        if ((requestCode & 0xffff) == 200) {
            // ManageFavouriteContacts, started by the favourites tab
            common.refreData();
        } else if (requestCode == 32 && resultCode == RESULT_OK && data != null) {
            // ContactFirstLevelActivity returns the choice as it stands there
            mChoose.clear();
            // The list replaces the old choice rather than merging with it, so people removed on
            // that screen are gone here too.
            mChoose.addAll((List<ContactUserInfo>) data.getSerializableExtra("select_contact"));
            // With finish set, the choice goes straight back to this screen's caller; otherwise
            // the picker stays open and the favourites tab redraws.
            if (data.getBooleanExtra("finish", false)) {
                setBackData();
            } else {
                common.refreData();
            }
        }
    }
}
