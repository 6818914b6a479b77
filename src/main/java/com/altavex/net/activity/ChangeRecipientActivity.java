/*
 * Screen for editing who receives a report. It reads the current receivers, the creator's account
 * and the report id from the launching intent, and shows them in a grid whose first cell opens a
 * contact picker. The grid can be collapsed to ten cells or expanded. allSenderlist holds the full
 * working selection, and mSenderSelecteds is the display list rebuilt from it after each pick,
 * delete or toggle. On submit, only people absent from the original list are sent to the server
 * after a confirmation popup. On success the full selection is returned to the caller.
 */
package com.altavex.net.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.adapter.ChooseExecuterAdapter;
import com.altavex.net.bean.ContactUserInfo;
import com.altavex.net.bean.PersonSelected;
import com.altavex.net.bean.ReportRecevier;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.http.RespEntity;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.util.PopupWindowUtil;
import com.altavex.net.util.ToastUtils;
import com.altavex.net.widget.NoScroolGridView;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout is bound through the xUtils ContentView annotation, and the annotated fields and
 * click handlers below are wired by ViewUtils.inject in onCreate.
 */
@ContentView(R.layout.activity_changerecipient)
public class ChangeRecipientActivity extends BaseActivity {

    @ViewInject(R.id.tv_public_title)
    private TextView mTitle;

    @ViewInject(R.id.tv_public_send)
    private TextView mSendView;

    @ViewInject(R.id.recipient_gridview)
    private NoScroolGridView gridView;

    /**
     * True when the grid shows the collapsed view (at most nine people plus a toggle cell), false
     * when it shows everyone. updateExexuter reads it, so deletes and picker results keep the
     * current view mode.
     */
    private boolean initSender;

    private ChooseExecuterAdapter senderAdapter;

    /**
     * Full current selection, independent of what the grid displays. It starts as a copy of the
     * original receivers and is replaced wholesale by the picker result.
     */
    private List<ContactUserInfo> allSenderlist = new ArrayList<ContactUserInfo>();

    // 采送人list
    private List<PersonSelected> mSenderSelecteds = new ArrayList<PersonSelected>();

    PopupWindow popupWindow;
    /**
     * Receivers as they were when the screen opened. They serve as the baseline for which entries
     * may be deleted and which ids count as newly added.
     */
    private List<ReportRecevier> receviers;
    /**
     * Account passed in as "account". It is treated as the report creator, who can neither be
     * removed nor added as a receiver.
     */
    private String recevierid = "";
    private String reportid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the views are touched, since mTitle, mSendView and gridView stay null
        // until injection.
        ViewUtils.inject(this);

        mTitle.setText("变更人员");
        mSendView.setText("提交");
        mSendView.setVisibility(View.VISIBLE);

        initView();
    }

    private void initView() {
        receviers = (List<ReportRecevier>) getIntent().getSerializableExtra("choose_list");
        recevierid = getIntent().getStringExtra("account");
        reportid = getIntent().getStringExtra("boardid");
        // Blank entry at index 0 acts as the grid's add button; the click listener opens the
        // contact picker for position 0.
        mSenderSelecteds.add(new PersonSelected());
        for (ReportRecevier recevier : receviers) {
            PersonSelected selected = new PersonSelected();
            selected.setAvatar(recevier.getReceiver_head_img());
            selected.setId(recevier.getReceiver_id());
            selected.setName(recevier.getReceiver_name());
            selected.setShow_delete(false);
            mSenderSelecteds.add(selected);
            ContactUserInfo userInfo = new ContactUserInfo();
            userInfo.setAvatar(recevier.getReceiver_head_img());
            userInfo.setId(recevier.getReceiver_id());
            userInfo.setName(recevier.getReceiver_name());
            allSenderlist.add(userInfo);
        }

        // Collapse when there are more than ten cells. For example, 12 receivers give 13 cells;
        // indices 12 down to 9 are removed, leaving the blank plus eight people, and a "全部" toggle
        // is appended at index 9. Exactly ten cells are left as they are.
        if (mSenderSelecteds.size() > 10) {
            int size = mSenderSelecteds.size();
            for (int i = size - 1; i > 8; i--) {
                mSenderSelecteds.remove(i);
            }
            PersonSelected mPersonSelected = new PersonSelected();
            mPersonSelected.setName("全部");
            mPersonSelected.setShowall(true);
            mSenderSelecteds.add(mPersonSelected);
        }
        senderAdapter = new ChooseExecuterAdapter(mSenderSelecteds, ChangeRecipientActivity.this,
                ChooseExecuterAdapter.EXECUTER_TYPE.SENDER);
        gridView.setAdapter(senderAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                // Position 0 is the add cell. It passes the full selection to the picker under
                // request code 9, which onActivityResult matches, and presets collapsed mode for
                // the result.
                if (arg2 == 0) {
                    Intent intent = new Intent();
                    intent.setClass(ChangeRecipientActivity.this, ContactsActivity.class);
                    intent.putExtra("executer_type", 1);
                    intent.putExtra("choose_list",
                            (Serializable) allSenderlist);
                    startActivityForResult(intent, 9);
                    initSender = true;
                } else if (arg2 == mSenderSelecteds.size() - 1
                        && mSenderSelecteds.get(arg2).isShowall()) {
                    // Only the last cell with the showall flag is a toggle. In collapsed mode it
                    // always sits at index 9, so tapping it expands; at any other index it is the
                    // "收起" cell of the expanded view, so tapping it collapses.
                    if (arg2 == 9) {
                        initSender = false;
                        updateExexuter(allSenderlist,
                                ChooseExecuterAdapter.EXECUTER_TYPE.SENDER, initSender);
                    } else {
                        initSender = true;
                        updateExexuter(allSenderlist,
                                ChooseExecuterAdapter.EXECUTER_TYPE.SENDER, initSender);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the display list from the given contacts and refreshes the adapter. The
     * executer_type argument is not read here.
     */
    private void updateExexuter(List<ContactUserInfo> mContactUserInfos,
                                ChooseExecuterAdapter.EXECUTER_TYPE executer_type,
                                boolean initExecuter) {
        mSenderSelecteds.clear();
        mSenderSelecteds.add(new PersonSelected());

        // Seeding the set with the original receiver ids makes add() succeed only for ids not seen
        // before. Original receivers get no delete badge, and newly added people do. A repeated
        // new id is badged only on its first occurrence.
        Set<String> strs = new HashSet<String>();
        for (ReportRecevier recevier : receviers) {
            strs.add(recevier.getReceiver_id());
        }
        for (ContactUserInfo mContactUserInfo : mContactUserInfos) {
            PersonSelected mPersonSelected = new PersonSelected();
            mPersonSelected.setAvatar(mContactUserInfo.getAvatar());
            mPersonSelected.setId(mContactUserInfo.getId());
            mPersonSelected.setName(mContactUserInfo.getName());
            mPersonSelected.setType(PersonSelected.CHOOSETYPE.PERSON);
            if (strs.add(mContactUserInfo.getId())) {
                mPersonSelected.setShow_delete(true);
            } else {
                mPersonSelected.setShow_delete(false);
            }
            mSenderSelecteds.add(mPersonSelected);
        }
        // Collapsed mode truncates exactly as in initView. Expanded mode keeps every person and,
        // when there are more than ten cells, appends a "收起" toggle after the last one. With 13
        // cells it lands at index 13.
        if (initExecuter) {
            if (mSenderSelecteds.size() > 10) {
                int size = mSenderSelecteds.size();
                for (int i = size - 1; i > 8; i--) {
                    mSenderSelecteds.remove(i);
                }
                PersonSelected mPersonSelected = new PersonSelected();
                mPersonSelected.setName("全部");
                mPersonSelected.setShowall(true);
                mSenderSelecteds.add(mPersonSelected);
            }
        } else {
            if (mSenderSelecteds.size() > 10) {
                PersonSelected mPersonSelected = new PersonSelected();
                mPersonSelected.setName("收起");
                mPersonSelected.setShowall(true);
                mSenderSelecteds.add(mPersonSelected);
            }
        }
        senderAdapter.notifyDataSetChanged();
    }

    /**
     * Called with a position in the display list, not in allSenderlist. It removes that person
     * from the full selection and redraws in the current view mode.
     */
    @Override
    public void deleteExecuter(int postion, ChooseExecuterAdapter.EXECUTER_TYPE executer_type) {
        UserInfo userInfo = AppLoader.getInstance().getmUserInfo();
        for (int i = 0; i < allSenderlist.size(); i++) {
            // Refuses to remove the report creator or the logged-in user, with a toast and no
            // change. These checks run inside the loop, so they only take effect when
            // allSenderlist is non-empty.
            if (recevierid.equals(mSenderSelecteds.get(postion).getId())) {
                ToastUtils.show(getApplicationContext(), "不能取消汇报创建人");
                return;
            }
            if (userInfo.getUser_id().equals(mSenderSelecteds.get(postion).getId())) {
                ToastUtils.show(getApplicationContext(), "不能自己取消自己");
                return;
            }
            // Removal matches by id, so any entry in allSenderlist with the tapped person's id is
            // a candidate.
            if (allSenderlist.get(i).getId()
                    .equals(mSenderSelecteds.get(postion).getId())) {
                allSenderlist.remove(i);
            }
        }
        updateExexuter(allSenderlist, executer_type, initSender);
    }


    @OnClick(R.id.iv_public_back)
    private void onBackClick(View v) {
        finish();
    }


    /**
     * Sends only the set difference between the current selection and the original receivers. When
     * nothing new was added, no dialog appears and nothing is sent.
     */
    @OnClick(R.id.tv_public_send)
    private void OnSendClick(View v) {
        /*
         * 增加汇报人操作 在汇报人列表中找差集
         */
        Set<String> origina = new HashSet<String>();
        Set<String> add = new HashSet<String>();
        Set<String> result = new HashSet<String>();
        for (ReportRecevier recevier : receviers) {
            origina.add(recevier.getReceiver_id());
        }
        for (ContactUserInfo uInfo : allSenderlist) {
            add.add(uInfo.getId());
        }
        UserInfo userInfo = AppLoader.getInstance().getmUserInfo();
        result.clear();
        result.addAll(add);
        result.removeAll(origina);
        if (result.size() != 0) {
            List<ContactUserInfo> addperseons = new ArrayList<ContactUserInfo>();
            for (String str : result) {
                // The whole submit is aborted if the added ids include the current user or the
                // report creator. The first offending id found in the set iteration decides which
                // toast is shown.
                if (userInfo.getUser_id().equals(str)) {
                    ToastUtils.show(getApplicationContext(), "不能自己添加自己");
                    return;
                }
                if (recevierid.equals(str)) {
                    ToastUtils.show(getApplicationContext(), "变更人员不能为发起人自己");
                    return;
                }
                // Maps each new id back to its contact so the request can carry both id and name.
                for (ContactUserInfo info : allSenderlist) {
                    if (str.equals(info.getId())) {
                        addperseons.add(info);
                    }
                }
            }
            // No remove list is built; only additions go to the confirmation dialog.
            showDialog(getReceiverlist(addperseons), null);
        }
    }


    /**
     * Confirmation popup that is 80% of the screen width, centred over the change_content view.
     * Confirming dismisses it and sends the lists to addReciver, while cancelling only dismisses
     * it.
     */
    public void showDialog(final JSONArray receiverlist, final JSONArray removelist) {
        View view = LayoutInflater.from(this)
                .inflate(R.layout.popuwindow_confirm_or_cancel, null);
        View parent = findViewById(R.id.change_content);
        WindowManager wManager = this.getWindowManager();
        int width = wManager.getDefaultDisplay().getWidth();

        this.popupWindow = new PopupWindow(view,
                (int) (width * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView title = (TextView) view.findViewById(R.id.title);
        TextView sure = (TextView) view.findViewById(R.id.confirm);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        title.setText("确定提交变更人员吗？");
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismiss also fires the OnDismissListener, which restores the dimmed background
                // and re-enables the submit view.
                popupWindow.dismiss();
                mSendView.setEnabled(true);
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                addReciver(receiverlist, removelist);
            }
        });

        // Dims the activity behind the popup. restoreBackground in the dismiss listener undoes it
        // on every exit path: confirm, cancel, outside touch or back.
        PopupWindowUtil.setBackground(this);
        // An empty background drawable is set alongside setOutsideTouchable so that touches
        // outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopupWindowUtil.restoreBackground(ChangeRecipientActivity.this);
                mSendView.setEnabled(true);
            }
        });
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.Anim_zoom_enter);
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * Handles only the picker launched with request code 9. A null selection extra empties the
     * working list rather than keeping the old one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK
                && requestCode == 9) {

            if (data.getSerializableExtra("select_contact") != null) {
                // The returned list replaces the field outright, so later deletes and the submit
                // operate on the picker's list.
                allSenderlist = (List<ContactUserInfo>) data
                        .getSerializableExtra("select_contact");
            } else {
                allSenderlist.clear();
            }
            updateExexuter(allSenderlist,
                    ChooseExecuterAdapter.EXECUTER_TYPE.SENDER, initSender);
        }
    }

    /**
     * POSTs the change to the "modifyworkreceiver" endpoint, identifying the report and the user
     * making the change. The removelist argument is not used.
     */
    private void addReciver(JSONArray receiverlist, JSONArray removelist) {
        HttpUtils httpUtils = new HttpUtils();
        String url = UrlUtils.getUrl("modifyworkreceiver");
        ParamUtils paramUtils = new ParamUtils();
        UserInfo userInfo = AppLoader.getInstance().getmUserInfo();
        paramUtils.addBizParam("id", reportid);
        paramUtils.addBizParam("change_u_id", userInfo.getUser_id());
        paramUtils.addBizParam("change_u_name", userInfo.getTrue_name());
        paramUtils.addBizParam("receiver_list", receiverlist);
        // Remove and organisation lists are always sent as empty strings, so the request carries
        // only additions.
        paramUtils.addBizParam("receiver_remove_list", "");
        paramUtils.addBizParam("receiver_org_list", "");

        httpUtils.send(HttpRequest.HttpMethod.POST,
                url,
                paramUtils.getRequestParams(),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(
                            ResponseInfo<String> responseInfo) {
                        // The server message is toasted whenever the response parses as
                        // successful, even when its code is non-zero.
                        if (Parser.isSuccess(responseInfo)) {
                            RespEntity entity = Parser.toRespEntity(
                                    responseInfo, String.class);
                            ToastUtils.show(
                                    getApplicationContext(),
                                    entity.getMsg());
                            // Code 0 means the change was applied. The caller receives the whole
                            // current selection, not just the additions, converted back to
                            // ReportRecevier under "choose_list".
                            if (entity.getCode() == 0) {
                                List<ReportRecevier> temp = new ArrayList<ReportRecevier>();
                                for (ContactUserInfo info : allSenderlist) {
                                    ReportRecevier recevier = new ReportRecevier();
                                    recevier.setReceiver_head_img(info.getAvatar());
                                    recevier.setReceiver_id(info.getId());
                                    recevier.setReceiver_name(info.getName());
                                    temp.add(recevier);
                                }
                                Intent intent = new Intent();
                                intent.putExtra("choose_list", (Serializable) temp);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                            // Re-enables submit after a non-zero code so the user can retry. On
                            // code 0 the activity is already finishing.
                            mSendView.setEnabled(true);
                        } else {
                            mSendView.setEnabled(true);
                            ToastUtils.show(getApplicationContext(),
                                    "变更失败");
                        }

                    }

                    // Network or HTTP failure: the library's message is shown as-is and the
                    // selection is kept for another attempt.
                    @Override
                    public void onFailure(HttpException error,
                                          String msg) {
                        mSendView.setEnabled(true);
                        ToastUtils.show(getApplicationContext(),
                                msg);
                    }
                });
    }

    /**
     * Builds the receiver_list payload as an array of objects with user_id and user_name, in list
     * order.
     */
    private JSONArray getReceiverlist(List<ContactUserInfo> infos) {
        JSONArray array = null;
        try {
            array = new JSONArray();
            for (ContactUserInfo info : infos) {
                JSONObject object = new JSONObject();
                object.put("user_id", info.getId());
                object.put("user_name", info.getName());
                array.put(object);
            }

        } catch (JSONException e) {
            // Any JSON error yields null instead of a partly filled array.
            array = null;
        }

        return array;

    }
}
