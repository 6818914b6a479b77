/*
 * Loads the organization list over HTTP in one request and shows it, marking organizations already
 * held in the host ContactsActivity's contacts list as selected. Tapping a row opens that
 * organization's first-level screen and passes along the current organization and contact
 * selections. chooseOrganzation toggles a row in and out of the host's list. The host must be a
 * ContactsActivity, because onActivityCreated casts it without a check. initData must run before
 * getContacts, since the request callbacks use the dialogs and adapter it creates.
 */
package com.altavex.net.frament;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.altavex.net.R;
import com.altavex.net.activity.ContactFirstLevelActivity;
import com.altavex.net.activity.ContactsActivity;
import com.altavex.net.adapter.OrganizationAdapter;
import com.altavex.net.bean.Contact;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.util.DialogUtil;
import com.altavex.net.util.NoScroolListView;
import com.altavex.net.util.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DepartmentContacts extends BaseFragment implements
        AdapterView.OnItemClickListener {

    @ViewInject(R.id.listview)
    private NoScroolListView listview;
    @ViewInject(R.id.tv_empty)
    private TextView mEmptyView;
    @ViewInject(R.id.layout_load_fail)
    private ViewGroup mLoadFailLayout;
    /**
     * Nothing in this class changes it from 1, so the progress dialog is shown and dismissed
     * around every load.
     */
    private int page = 1;
    private ContactsActivity activity;
    private List<String> Strlist = new ArrayList<String>();
    private List<Contact> mContacts = new ArrayList<Contact>();
    private OrganizationAdapter organizationAdapter;
    /**
     * Progress dialog for loads; netDialog is a separate network-error dialog shown when a request
     * fails.
     */
    private Dialog dialog;
    private Dialog netDialog;
    private int mfrom;
    private int type;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (ContactsActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_department_contacts,
                null);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        getContacts();
    }

    private void initData() {
        type = getActivity().getIntent().getIntExtra("executer_type", 0);
        mfrom = getActivity().getIntent().getIntExtra("contacts_from", 0);
        dialog = DialogUtil
                .getprocessDialog(getActivity(), "正在加载...");
        netDialog = DialogUtil.showNetworkErrorDialog(getActivity(),
                R.string.network_error_title);
        // The adapter's third argument is false when contacts_from is 1 or executer_type is 2 or
        // 3, and true for every other combination, such as contacts_from 0 with type 1.
        if (mfrom == 1 || type == 2 || type == 3) {
            organizationAdapter = new OrganizationAdapter(mContacts,
                    getActivity(), false);
        } else {
            organizationAdapter = new OrganizationAdapter(mContacts,
                    getActivity(), true);
        }
        listview.setAdapter(organizationAdapter);
        // This fragment itself handles row taps through onItemClick.
        listview.setOnItemClickListener(this);
    }

    // 获取机构列表
    private void getContacts() {
        if (page == 1) {
            dialog.show();
        }
        // No paging parameters are sent, so the whole list arrives in one response.
        String url = UrlUtils.getUrl("getcontacts");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new ParamUtils()
                .getBaseRequestParams(), new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (Parser.isSuccess(responseInfo)) {
                    // Each successful load replaces the list entirely.
                    mContacts.clear();
                    // 标记已选中的机构
                    List<Contact> contacts = Parser.toListEntity(
                            responseInfo, Contact.class);
                    mContacts.addAll(selectmChoosedOgniztion(contacts));
                    // 设置没有内容
                    if (mContacts.size() == 0) {
                        mEmptyView.setVisibility(View.VISIBLE);
                        mEmptyView.setText("没有获取到相关内容");
                    }
                    organizationAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.show(getActivity(),
                            Parser.getMsg(responseInfo.result));
                }
                // The dialog is dismissed after both success and server-error responses.
                if (page == 1 && dialog != null) {
                    dialog.dismiss();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (page == 1 && dialog != null) {
                    dialog.dismiss();
                }
                // The network-error dialog is reused and shown only if it is not already visible,
                // so repeated failures do not stack it.
                if (netDialog != null && !netDialog.isShowing()) {
                    netDialog.show();
                }
            }
        });
    }

    /**
     * Sets mSelect on each fetched organization whose id appears in the host's contacts list,
     * matching by id since parsing yields new objects; the list passed in is changed in place and
     * returned.
     */
    private List<Contact> selectmChoosedOgniztion(
            List<Contact> temp) {
        if (activity.contacts.size() != 0) {
            for (int i = 0; i < activity.contacts.size(); i++) {
                for (int j = 0; j < temp.size(); j++) {
                    if (activity.contacts.get(i).getId()
                            .equals(temp.get(j).getId())) {
                        temp.get(j).mSelect = true;
                    }
                }
            }
        }

        return temp;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // 进入下级机构，传递已选的机构和联系人
        Intent intent = new Intent();
        intent.setClass(getActivity(), ContactFirstLevelActivity.class);
        // The tapped organization travels with the host's current organization and contact
        // selections, so the next screen starts from the same choices.
        intent.putExtra("organiztion", mContacts.get(position));
        intent.putExtra("organize", (Serializable) activity.contacts);
        intent.putExtra("Strlist", (Serializable) Strlist);
        intent.putExtra("executer_type", type);
        intent.putExtra("contacts_from", mfrom);
        intent.putExtra("choose_list", (Serializable) activity.mChoose);
        // Started through the host activity rather than the fragment, so the result for request
        // code 32 goes to the activity's onActivityResult.
        getActivity().startActivityForResult(intent, 32);
    }

    /**
     * Selecting adds this exact object to the host's contacts list; deselecting removes it with
     * List.remove, which matches by equals rather than by id.
     */
    public void chooseOrganzation(int position) {
        if (!mContacts.get(position).mSelect) {
            mContacts.get(position).mSelect = true;
            activity.contacts.add(mContacts.get(position));
        } else {
            activity.contacts.remove(mContacts.get(position));
            mContacts.get(position).mSelect = false;
        }
        organizationAdapter.notifyDataSetChanged();
    }
}
