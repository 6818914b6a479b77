/*
 * Shows a pick list of contact users fetched from a server and hands the chosen users back to the
 * calling screen. onCreate runs init, which reads the intent extras and binds the adapter to
 * mContactUserInfos, and then getContactList, which fills that list, gives each entry a pinyin
 * key, sorts it and refreshes the view. choosePerson toggles the mSelect flag on a row and keeps
 * mChoose in step with it. When type is 2, each change opens a confirm dialog: confirming returns
 * mChoose, and cancelling clears it. The back key and the two confirm buttons all return mChoose
 * through setBackData, and the index bar jumps the list to a letter.
 */
package com.altavex.net.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.adapter.ContactSearchAdapter;
import com.altavex.net.adapter.ContactXiaoLingDaoShiAdapter;
import com.altavex.net.bean.ContactUserData;
import com.altavex.net.bean.ContactUserInfo;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.util.DialogUtil;
import com.altavex.net.util.PinyinUtil;
import com.altavex.net.util.ToastUtils;
import com.altavex.net.widget.QuickindexBar;
import com.altavex.net.widget.XListView;
import com.altavex.net.widget.dialog.KXDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The layout is set through the annotation, so ViewUtils.inject in onCreate must run before any of
 * the injected views below are used.
 */
@ContentView(R.layout.activity_xiaolingdaoshi)
public class ContactXiaoLingDaoShiActivity extends ContactBaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener, QuickindexBar.OnSlideTouchListener {
    @ViewInject(R.id.tv_public_send)
    private TextView confirm;
    @ViewInject(R.id.slideBar)
    private QuickindexBar mslideBar;
    @ViewInject(R.id.iv_public_back)
    private ImageView back;
    @ViewInject(R.id.tv_public_title)
    private TextView title;
    @ViewInject(R.id.sure)
    private TextView sure;
    ContactXiaoLingDaoShiAdapter adapter;
    /**
     * The search list, search adapter and search page are declared but not touched by the code in
     * this class.
     */
    List<ContactUserInfo> mSearchList = new ArrayList<>();
    ContactSearchAdapter mSearchAdapter;
    /**
     * Starts at 1 and is raised after each successful load; the loading dialog is shown and
     * dismissed only while it is still 1.
     */
    private int search_page = 1;
    @ViewInject(R.id.listview)
    private XListView listview;
    UserInfo info;
    Dialog dialog;
    private int page = 1;
    List<ContactUserInfo> mContactUserInfos = new ArrayList<>();
    ContactUserData userData;
    /**
     * Holds the same ContactUserInfo objects as mContactUserInfos, so a change to mSelect here
     * also shows in the list rows.
     */
    List<ContactUserInfo> mChoose = new ArrayList<>();
    List<String> Strlist = new ArrayList<>();
    private int mfrom;
    String titleStr;
    String mTitle;
    String bmlx;
    /**
     * Selection mode read from "executer_type", 2 when the extra is absent; in mode 2 every pick
     * asks for confirmation at once.
     */
    private int type;
    @OnClick(R.id.sure)
    private void onSureClick(View view) {
        setBackData();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        init();
        getContactList();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init() {
        mTitle = this.getIntent().getStringExtra("title");
        title.setText(mTitle);
        info = AppLoader.getInstance().getmUserInfo();
        // One progress dialog is created here and reused by getContactList and stopLoad.
        dialog = DialogUtil.getprocessDialog(this, "正在加载...");
        mslideBar.setOnSlideTouchListener(this);
        type = getIntent().getIntExtra("executer_type", 2);
        bmlx = getIntent().getStringExtra("BMLX");
        listview.setPullLoadEnable(false);
        listview.setPullRefreshEnable(false);
        adapter = new ContactXiaoLingDaoShiAdapter(mContactUserInfos, this, mfrom);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
        listview.setXListViewListener(this);

    }


    /**
     * Marks every entry of temp whose id matches a user in mChoose as selected, comparing each
     * pair in two nested loops, and returns temp itself.
     */
    private List<ContactUserInfo> selectmChoosedPerson(List<ContactUserInfo> temp) {
        for (int i = 0; i < mChoose.size(); i++) {
            for (int j = 0; j < temp.size(); j++) {
                if (mChoose.get(i).getId().equals(temp.get(j).getId())) {
                    temp.get(j).mSelect = true;
                }
            }
        }
        return temp;
    }

    @OnClick(R.id.iv_public_back)
    private void onBackClick(View v) {
        finish();
    }

    private void getContactList() {
        if (page == 1) {
            dialog.show();
        }
        // The department code from the "BMLX" extra is URL-encoded because it goes into the query
        // string as is.
        String url = "http://203.0.113.8:9601/v1/app/get_address_user?page=1&limit=30&code=" + Uri.encode(bmlx) + "&depth=3&u_id=" + info.getUser_id() + "&only=true";
        HttpUtils httpUtils = new HttpUtils();
        new ParamUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, ParamUtils.getBaseRequestParams(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // stopLoad runs before page++, so on the first load it still sees page 1 and
                // dismisses the dialog that was shown for it.
                stopLoad();
                if (Parser.isSuccess(responseInfo)) {
                    userData = Parser.toDataEntity(responseInfo, ContactUserData.class);
                    if (userData != null) {
                        // New users are appended and the whole list is then sorted with
                        // ContactUserInfo's natural ordering, so the adapter always sees one
                        // ordered list.
                        mContactUserInfos.addAll(userData.getList());
                        for (int i = 0; i < mContactUserInfos.size(); i++) {
                            String pinyin = mContactUserInfos.get(i).getName();
                            mContactUserInfos.get(i).setPingyin(PinyinUtil.getPinyin(pinyin));
                        }
                        Collections.sort(mContactUserInfos);
                        adapter.notifyDataSetChanged();
                        // Pull-to-load-more is turned on only while the server reports a next
                        // page.
                        if (userData.getHas_next_page() > 0) {
                            listview.setPullLoadEnable(true);
                        } else {
                            listview.setPullLoadEnable(false);

                        }
                        // Only a successful, non-null response advances the page, so a failure
                        // leaves page at 1.
                        page++;
                    }
                } else {
                    ToastUtils.show(ContactXiaoLingDaoShiActivity.this, Parser.getMsg(responseInfo.result));
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                stopLoad();
                ToastUtils.show(ContactXiaoLingDaoShiActivity.this, msg);
            }
        });
    }

    @Override
    public void showSuredialog(final List<ContactUserInfo> mChoose) {
        // With nothing chosen, no dialog is shown.
        if (mChoose == null || mChoose.size() == 0)
            return;
        final KXDialog dialog = new KXDialog(ContactXiaoLingDaoShiActivity.this);
        dialog.setCancelable(false);
        // The message names only the first chosen user, so this dialog assumes a single selection.
        dialog.setMessage("您确定添加" + mChoose.get(0).getName() + "吗？");
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onChooseBack(mChoose);
            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancelling undoes the pick by unflagging the first user and emptying mChoose.
                restoreData(mChoose.get(0).getId());
            }
        });
        dialog.show();

    }

    //恢复数据无选中状态
    @Override
    public void restoreData(String uid) {
        // Empties the whole selection but unflags only the first row whose id equals uid; the scan
        // stops at that match.
        mChoose.clear();
        if (mContactUserInfos.size() != 0) {
            for (ContactUserInfo info : mContactUserInfos) {
                if (uid.equals(info.getId())) {
                    info.mSelect = false;
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void onChooseBack(List<ContactUserInfo> mChoose) {
        if (mChoose.size() > 0) {
            Intent intent = new Intent();
            // The list is cast to Serializable for the intent extra; without a chosen user no
            // result is set before finishing.
            intent.putExtra("select_contact", (Serializable) mChoose);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    private void stopLoad() {
        listview.stopLoadMore();
        if (page == 1 && dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the first contact row gives position 1, which becomes index 0 in
        // mContactUserInfos.
        position = position - 1; //去掉 headerview 的偏移
        if (mfrom == 1) {
            enterContactsDetail(mContactUserInfos.get(position));
        }
        if (type == 2) {
            showSuredialog(mChoose);

        }


    }

    @Override
    public void updateUserInfo(ContactUserInfo contactUserInfo) {
        super.updateUserInfo(contactUserInfo);
        for (int i = 0; i < mContactUserInfos.size(); i++) {
            if (contactUserInfo.getId().equals(mContactUserInfos.get(i).getId())) {
                mContactUserInfos.get(i).setIs_collect(contactUserInfo.getIs_collect());
                break;
            }
        }
    }

    @Override
    public void choosePerson(int position) {
        // Selection goes ahead only when the base class's showChooseToast returns false for this
        // mode and user.
        if (!showChooseToast(type, mContactUserInfos.get(position))) {
            if (mContactUserInfos.get(position).mSelect) {
                mContactUserInfos.get(position).mSelect = false;
                adapter.notifyDataSetChanged();
                // A deselect removes only the first entry in mChoose that has the same id.
                for (int i = 0; i < mChoose.size(); i++) {
                    if (mContactUserInfos.get(position).getId().equals(mChoose.get(i).getId())) {
                        mChoose.remove(i);
                        break;
                    }
                }
            } else {
                mContactUserInfos.get(position).mSelect = true;
                adapter.notifyDataSetChanged();
                mChoose.add(mContactUserInfos.get(position));
            }
            if (type == 2) {
                showSuredialog(mChoose);

            }
        }


    }


    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // setBackData already calls finish; the event is still passed on to the superclass
            // afterwards.
            setBackData();
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick(R.id.tv_public_send)
    private void onConfirmClick(View v) {
        setBackData();
    }

    private void setBackData() {
        // With an empty selection the activity finishes without setting a result, so the caller
        // gets Android's default RESULT_CANCELED.
        if (mChoose != null && mChoose.size() > 0) {
            Intent intent = new Intent();
            intent.putExtra("select_contact", (Serializable) mChoose);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onBack(String letter) {
        for (int i = 0; i < mContactUserInfos.size(); i++) {
            // Compares the first character of each pinyin key with the touched letter and scrolls
            // to the first match. For example, "B" moves the list to the first user whose key
            // starts with "B". Nothing happens if no key matches.
            if (mContactUserInfos.get(i).getPingyin().substring(0, 1).equals(letter)) {
                listview.setSelection(i);
                break;
            }
        }
    }
}
