/*
 * Loads a department's people page by page from get_address_user into people. The list is
 * re-sorted after each page, and rows whose id is already in the incoming choice start out marked.
 * mChoose holds the current choice across pages and is matched by id, because each response brings
 * new row objects. In pick mode, choosePerson applies the self-choice rule and, for executer type
 * 2, asks for confirmation at once. restoreData undoes the choice after a cancelled confirmation.
 */
package com.altavex.net.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.adapter.ContactAdapter;
import com.altavex.net.bean.Contact;
import com.altavex.net.bean.ContactUserData;
import com.altavex.net.bean.ContactUserInfo;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.util.PinyinUtil;
import com.altavex.net.util.ToastUtils;
import com.altavex.net.widget.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The people of one department (extra organiztion), opened from the departments tab. Looking up
 * (contacts_from 1), a row opens the person's card; picking, a row chooses the person as
 * ContactsActivity does. Back returns the choice as it stands; 确定 returns it marked "finish".
 */
@ContentView(R.layout.activity_contact_firstlevel)
public class ContactFirstLevelActivity extends ContactBaseActivity implements XListView.IXListViewListener {

    @ViewInject(R.id.tv_public_title)
    private TextView title;
    @ViewInject(R.id.tv_public_send)
    private TextView send;
    @ViewInject(R.id.listview)
    private XListView listview;

    /**
     * Holds every person loaded so far, in sorted order. This list is passed to the adapter, which
     * is told to redraw after each change.
     */
    private final List<ContactUserInfo> people = new ArrayList<ContactUserInfo>();
    private final List<ContactUserInfo> mChoose = new ArrayList<ContactUserInfo>();
    private ContactAdapter adapter;
    private Contact organization;
    /**
     * page starts at 1 and advances only after a successful page, so a failed load retries the
     * same page on the next load-more.
     */
    private int type, from, page = 1;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        organization = (Contact) getIntent().getSerializableExtra("organiztion");
        type = getIntent().getIntExtra("executer_type", 0);
        from = getIntent().getIntExtra("contacts_from", 0);
        if (getIntent().getSerializableExtra("choose_list") != null) {
            mChoose.addAll((List<ContactUserInfo>) getIntent().getSerializableExtra("choose_list"));
        }
        title.setText(organization.getName());
        // Looking up needs no 确定, so the button is hidden when contacts_from is 1.
        send.setVisibility(from == 1 ? View.GONE : View.VISIBLE);
        adapter = new ContactAdapter(people, this, 1, from, 0);
        listview.setAdapter(adapter);
        // Only load-more is used; pull to refresh is off, and onRefresh does nothing.
        listview.setPullRefreshEnable(false);
        listview.setXListViewListener(this);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (from == 1) {
                    // Subtracting one maps the clicked position to an index in people: position 1
                    // is people.get(0).
                    enterContactsDetail(people.get(position - 1));
                } else {
                    choosePerson(position - 1);
                }
            }
        });
        load();
    }

    private void load() {
        String url = UrlUtils.getUrl("get_address_user", page, 30, organization.getCode(), 3,
                AppLoader.getInstance().getmUserInfo().getUser_id(), true);
        new HttpUtils().send(HttpRequest.HttpMethod.GET, url, ParamUtils.getBaseRequestParams(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                listview.stopLoadMore();
                if (!Parser.isSuccess(responseInfo)) {
                    ToastUtils.show(ContactFirstLevelActivity.this, Parser.getMsg(responseInfo.result));
                    return;
                }
                ContactUserData data = Parser.toDataEntity(responseInfo, ContactUserData.class);
                for (ContactUserInfo info : data.getList()) {
                    info.setPingyin(PinyinUtil.getPinyin(info.getName()));
                    // A row starts chosen when its id is already in mChoose, so earlier choices
                    // and those passed in stay marked on every new page.
                    info.mSelect = indexOf(mChoose, info.getId()) >= 0;
                    people.add(info);
                }
                // The whole list is re-sorted after each page, so a new page's people are spread
                // among the earlier ones rather than appended.
                Collections.sort(people);
                adapter.notifyDataSetChanged();
                // Load-more stays enabled only while the server reports a next page.
                listview.setPullLoadEnable(data.getHas_next_page() > 0);
                page++;
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                listview.stopLoadMore();
                ToastUtils.show(ContactFirstLevelActivity.this, msg);
            }
        });
    }

    private static int indexOf(List<ContactUserInfo> list, String id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void choosePerson(int position) {
        ContactUserInfo info = people.get(position);
        // A refused choice, such as choosing oneself as approver, leaves both the row and mChoose
        // unchanged.
        if (showChooseToast(type, info)) {
            return;
        }
        info.mSelect = !info.mSelect;
        if (info.mSelect) {
            mChoose.add(info);
        } else {
            // Removal goes by the index found through the id, because the row object may not be
            // the one stored in mChoose.
            mChoose.remove(indexOf(mChoose, info.getId()));
        }
        adapter.notifyDataSetChanged();
        // For executer type 2, every toggle that leaves someone chosen asks at once for
        // confirmation, and the dialog names the first person in mChoose.
        if (type == 2) {
            showSuredialog(mChoose);
        }
    }

    @Override
    public void restoreData(String uid) {
        // The whole choice is emptied, not only uid, and every loaded row with that id is
        // unmarked.
        mChoose.clear();
        for (ContactUserInfo info : people) {
            if (info.getId().equals(uid)) {
                info.mSelect = false;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.tv_public_send)
    private void onSendClick(View v) {
        chooseDone(mChoose);
    }

    @OnClick(R.id.iv_public_back)
    private void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // When picking, back returns the choice as it stands, without the finish flag that 确定 adds
        // through chooseDone.
        if (from != 1) {
            setResult(RESULT_OK, new Intent().putExtra("select_contact", new ArrayList<ContactUserInfo>(mChoose)));
        }
        super.onBackPressed();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        load();
    }
}
