/*
 * Copies the favourites from the intent into its own list, which the adapter shows. A tap opens a
 * confirm dialog; on confirm a POST to addfavourite with isdel 1 asks the server to drop that
 * contact. Only after the server reports success is the row removed locally and the result set, so
 * the list always follows the server's answer.
 */
package com.altavex.net.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.adapter.ContactAdapter;
import com.altavex.net.bean.ContactUserInfo;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.util.ToastUtils;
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

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite contacts (extra "com.altavex.net.util.common.contact"): tapping one and
 * confirming removes it from the favourites on the server. RESULT_OK once anything was removed.
 */
@ContentView(R.layout.activity_manage_favourite)
public class ManageFavouriteContacts extends BaseActivity {

    @ViewInject(R.id.tv_public_title)
    private TextView title;
    @ViewInject(R.id.tv_public_send)
    private TextView send;
    @ViewInject(R.id.listview)
    private ListView listview;
    @ViewInject(R.id.tv_empty)
    private TextView empty;

    /**
     * The adapter shows this list itself, so removing an item and then notifying keeps the rows in
     * step.
     */
    private final List<ContactUserInfo> favourites = new ArrayList<ContactUserInfo>();
    private ContactAdapter adapter;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        title.setText("管理常用联系人");
        send.setVisibility(View.GONE);
        // The entries go into this activity's own list, so removals change that list and not the
        // list object read from the extras.
        favourites.addAll((List<ContactUserInfo>) getIntent().getSerializableExtra("com.altavex.net.util.common.contact"));
        adapter = new ContactAdapter(favourites, this, 1, 1, 0);
        listview.setAdapter(adapter);
        // The empty view takes over once the last favourite is removed.
        listview.setEmptyView(empty);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header views are added, so the click position indexes favourites directly.
                confirmRemove(favourites.get(position));
            }
        });
    }

    /**
     * The contact is captured final so the dialog's button can pass it on; both buttons dismiss
     * the dialog first.
     */
    private void confirmRemove(final ContactUserInfo info) {
        final KXDialog dialog = new KXDialog(this);
        dialog.setMessage("确定将" + info.getName() + "移出常用联系人吗？");
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                remove(info);
            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void remove(final ContactUserInfo info) {
        ParamUtils param = new ParamUtils();
        param.addBizParam("user_id", AppLoader.getInstance().getmUserInfo().getUser_id());
        // The server gets both the id and the name of the favourite being removed.
        param.addBizParam("f_user_id", info.getId());
        param.addBizParam("f_user_name", info.getName());
        // The same addfavourite endpoint as adding; isdel set to 1 asks for a removal.
        param.addBizParam("isdel", 1);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, UrlUtils.getUrl("addfavourite"), param.getRequestParams(),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (Parser.isSuccess(responseInfo)) {
                            // info is the very object taken from this list, so remove finds it
                            // even by identity.
                            favourites.remove(info);
                            adapter.notifyDataSetChanged();
                            // It is set again on each success with the same value; one removal is
                            // enough for the caller to see RESULT_OK.
                            setResult(RESULT_OK);
                            ToastUtils.show(ManageFavouriteContacts.this, "已移出常用联系人");
                        } else {
                            ToastUtils.show(ManageFavouriteContacts.this, Parser.getMsg(responseInfo.result));
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On network failure the list is left unchanged, so the user can tap the
                        // row again.
                        ToastUtils.show(ManageFavouriteContacts.this, "网络请求失败");
                    }
                });
    }

    @OnClick(R.id.iv_public_back)
    private void onBackClick(View v) {
        finish();
    }
}
