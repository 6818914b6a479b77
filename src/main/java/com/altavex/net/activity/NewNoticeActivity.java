/*
 * Screen for composing a notice that goes out as an approval request: a title, content, up to ten
 * attachments, receivers picked as people and organizations, optional department and school
 * leaders, and two receipt toggles. mList holds the attachment paths with an "add" marker kept
 * last, and mSenderSelecteds is rebuilt from allSenderlist and mSenderContacts to feed the
 * receiver grid. Sending checks the fields and asks for confirmation in a popup. It then uploads
 * the attachments one at a time through uploadImage, collecting results in imgUrls, and after the
 * last one, or at once when there are none, posts everything through requestNotice. Picks made in
 * other screens come back through onActivityResult under request codes 5, 9, 1211 and 1222.
 */
package com.altavex.net.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.adapter.ChooseExecuterAdapter;
import com.altavex.net.adapter.ChooseExecuterAdapter.EXECUTER_TYPE;
import com.altavex.net.adapter.GridPhotoAdapter;
import com.altavex.net.bean.AssociatedApprove;
import com.altavex.net.bean.Attachment;
import com.altavex.net.bean.Contact;
import com.altavex.net.bean.ContactUserInfo;
import com.altavex.net.bean.PersonSelected;
import com.altavex.net.bean.PersonSelected.CHOOSETYPE;
import com.altavex.net.bean.UploadInfo;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.bean.UserInformationData;
import com.altavex.net.filepicker.FilePicker;
import com.altavex.net.http.MD5;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.http.RespEntity;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.util.Const;
import com.altavex.net.util.DialogUtil;
import com.altavex.net.util.PictureUtil;
import com.altavex.net.util.PopupWindowUtil;
import com.altavex.net.util.SPUtils;
import com.altavex.net.util.ToastUtils;
import com.altavex.net.util.Util;
import com.altavex.net.widget.ButtomMenuDialog;
import com.altavex.net.widget.CircularImage;
import com.altavex.net.widget.CustomDialog;
import com.altavex.net.widget.CustomDialog.Builder;
import com.altavex.net.widget.NoScroolGridView;
import com.altavex.net.widget.ToggleButton;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout comes from ContentView and the fields from ViewInject, both bound when
 * ViewUtils.inject runs in onCreate, so no injected view may be touched before that call.
 */
@ContentView(R.layout.activity_newnotice)
public class NewNoticeActivity extends BaseActivity{

    @ViewInject(R.id.tv_public_title)
    private TextView mtvTitle;
    @ViewInject(R.id.tv_public_send)
    private TextView mtvSend;
    @ViewInject(R.id.et_newnotice_tittle)
    private EditText mEtTitle;
    @ViewInject(R.id.et_newnotice_content)
    private EditText mEtContent;
    @ViewInject(R.id.attach_grid)
    private NoScroolGridView attach_grid;
    @ViewInject(R.id.sender_gridview)
    private NoScroolGridView sender_gridview;
    @ViewInject(R.id.tv_noticecallback)
    private ToggleButton mNoticeCallback;
    @ViewInject(R.id.tv_xxyjscallback)
    private ToggleButton mxxyjsCallback;
    @ViewInject(R.id.bottom_layout)
    private RelativeLayout bottom_layout;

    /**
     * Visibility is set in init from the user-type extra. requestNotice reads it back to choose
     * the audit_person object and the dpt_leader value, and the receiver check in onActivityResult
     * reads it too.
     */
    @ViewInject(R.id.ll_bmfzr)
    private LinearLayout ll_bmfzr;      // 部门负责人
    @ViewInject(R.id.rl_bmfzr)
    private RelativeLayout rlBmfzr;
    @ViewInject(R.id.rl_bmfzr_layout)
    private LinearLayout rlBmfzrLayout;
    @ViewInject(R.id.rl_bmfzr_tjtb)
    private RelativeLayout rlBmfzrTjtb;
    @ViewInject(R.id.rl_bmfzr_tj)
    private RelativeLayout rlBmfzrTj;
    @ViewInject(R.id.rl_bmfzr_rytb)
    private RelativeLayout rlBmfzrRytb;
    @ViewInject(R.id.bmfzr_user_image)
    private CircularImage bmfzrUserImage;
    @ViewInject(R.id.bmfzr_user_name)
    private TextView bmfzrUserName;
    @ViewInject(R.id.delete1)
    private ImageView delete1;

    @ViewInject(R.id.ll_xxxgfzr)
    private LinearLayout ll_xxxgfzr;    // 学校相关负责人
    @ViewInject(R.id.rl_xxxgfzr)
    private RelativeLayout rlXxxgfzr;
    @ViewInject(R.id.rl_xxxgfzr_layout)
    private LinearLayout xxxgfzrLayout;
    @ViewInject(R.id.rl_xxxgfzr_ryxs)
    private RelativeLayout rlXxxgfzrRyxs;
    @ViewInject(R.id.rl_xxxgfzr_tjtb)
    private RelativeLayout rlXxxgfzrTjtb;
    @ViewInject(R.id.rl_xxxgfzr_user)
    private RelativeLayout rlXxxgfzrUser;
    @ViewInject(R.id.xxxgfzr_user_image)
    private CircularImage xxxgfzrUserImage;
    @ViewInject(R.id.xxxgfzr_user_name)
    private TextView xxxgfzrUserName;
    @ViewInject(R.id.delete2)
    private ImageView delete2;

    /**
     * Kept as a field so the anonymous HTTP callback in requestNotice can pass the activity to
     * ToastUtils.
     */
    Context context = this;
    private GridPhotoAdapter mAdapter;
    private BitmapUtils mBitmapUtils;
    private ChooseExecuterAdapter senderAdapter;
    private String title,content,departmentNow;
    private UserInfo info;
    private UserInformationData infodata;
    /**
     * Attachment paths plus the literal "add" marker, which the grid adapter shows as the add
     * tile. The marker is removed before uploading so indexes match real files, and
     * restoreAddMarker puts it back afterwards.
     */
    private List<String> mList = new ArrayList<>();
    /**
     * Scratch list that is reassigned to the result of Util.rankList each time the attachments are
     * re-sorted.
     */
    private List<String> rankList = new ArrayList<>();
    /**
     * Metadata of the uploaded attachments. It is cleared on each confirm and filled by
     * uploadImage callbacks in upload order; files whose upload fails are left out.
     */
    private List<Attachment> imgUrls = new ArrayList<>();
    /**
     * Only 0 or 1; flipped by onNoticeCallBackClick and sent as is_confirm.
     */
    private int is_confirm = 0;// 是否需要回执
    private int is_xxyjsconfirm =0;// 信息研究室回执
    /**
     * Backing list of the receiver grid. Position 0 is a blank PersonSelected used as the add
     * tile, and a trailing item with showall set acts as the expand or collapse tile.
     */
    private List<PersonSelected> mSenderSelecteds = new ArrayList<>();
    private List<Contact> mSenderContacts = new ArrayList<>();
    /**
     * People chosen as receivers. It is replaced wholesale by the list that ContactsActivity
     * returns under request code 9.
     */
    private List<ContactUserInfo> allSenderlist = new ArrayList<>();
    /**
     * Read by getLeaderInfo under the keys "leader" and "office"; both keys must be present or
     * that method throws.
     */
    private Map<String, ContactUserInfo> tempUserInfo = new HashMap<>();
    /**
     * Department-leader pick returned under request code 1211; only its first element is displayed
     * or sent.
     */
    List<ContactUserInfo> mExecuterlist = new ArrayList<>();
    /**
     * School-leader pick returned under request code 1222; only its first element is displayed or
     * sent.
     */
    List<ContactUserInfo> xxxxfuzList = new ArrayList<>();

    /**
     * Progress dialog created when the user confirms. The upload and request callbacks dismiss it,
     * so it must exist before either of them runs.
     */
    private Dialog dialog;
    /**
     * True shows the receiver grid collapsed to nine entries plus "全部"; false shows every entry
     * plus "收起".
     */
    private boolean initSender;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        ViewUtils.inject(this);
        init();
    }
    boolean isTong =true;
    boolean isDepart =true;
    /**
     * depart holds the "department_all" extra from the receiver picker, and departId is scratch
     * space for the receiver check in onActivityResult.
     */
    String type,depart,departId;

    /**
     * The launching Intent must carry "usertype_bgs", because a missing extra makes type.equals
     * throw. Values other than "0" and "1" leave the department-leader section as the layout
     * defines it.
     */
    private void init() {
        info = AppLoader.getInstance().getmUserInfo();
        type = getIntent().getStringExtra("usertype_bgs"); // 1：部门负责人，0：普通用户
        if (type.equals("0")) {  //普通用户
            ll_bmfzr.setVisibility(View.GONE);
        }else if (type.equals("1")) { //部门负责人
            ll_bmfzr.setVisibility(View.VISIBLE);

        }

        mBitmapUtils = Util.getBitmapUtils(this, R.drawable.talk_portrait);
        mtvTitle.setText("公告");
        mtvSend.setVisibility(View.VISIBLE);
        // Starting with only the marker makes the attachment grid show a single add tile.
        mList.add("add");
        mAdapter = new GridPhotoAdapter(this, mList, true);
        attach_grid.setAdapter(mAdapter);
        attach_grid.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Only the marker tile reacts; taps on file tiles fall through with no effect.
                String item = mList.get(arg2);
                if ("add".equals(item)) {
                    // Eleven entries means ten files plus the marker; from that point the menu is
                    // not opened.
                    if (mList.size() > 10) {
                        ToastUtils.show(NewNoticeActivity.this, "最多只能选择10个附件");
                        return;
                    }
                    showPopuMenu();
                }
            }
        });

        mSenderSelecteds.clear();
        // Placeholder at position 0 so the grid opens with just the add tile.
        mSenderSelecteds.add(new PersonSelected());
        senderAdapter = new ChooseExecuterAdapter(mSenderSelecteds, this, EXECUTER_TYPE.SENDER);
        sender_gridview.setAdapter(senderAdapter);
        sender_gridview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Position 0 opens ContactsActivity with the current organizations and people so
                // the picker can start from them. The result returns under request code 9, and
                // initSender is set so that result is drawn collapsed.
                if (arg2 == 0) {
                    Intent intent = new Intent();
                    intent.setClass(NewNoticeActivity.this, ContactsActivity.class);
                    intent.putExtra("executer_type", 1);
                    intent.putExtra("organize", (Serializable) mSenderContacts);
                    intent.putExtra("choose_list", (Serializable) allSenderlist);
                    startActivityForResult(intent, 9);
                    initSender = true;
                } else if (arg2 == mSenderSelecteds.size() - 1 && mSenderSelecteds.get(arg2).isShowall()) {       // 点击收起显示
                    // When collapsed, the "全部" tile sits at index 9 (placeholder plus eight
                    // entries before it), so a tap there expands the grid. A toggle tile at any
                    // other index is "收起" and collapses it.
                    if (arg2 == 9) {
                        initSender = false;
                        updateExexuter(allSenderlist, mSenderContacts, EXECUTER_TYPE.SENDER, initSender);
                    } else {
                        initSender = true;
                        updateExexuter(allSenderlist, mSenderContacts, EXECUTER_TYPE.SENDER, initSender);
                    }
                }
            }
        });

    }

    /**
     * Rebuilds the grid list from scratch: the placeholder, then organizations marked with avatar
     * "##", then people, then trims or adds the toggle tile according to init before notifying the
     * adapter.
     */
    private void updateExexuter(List<ContactUserInfo> mContactUserInfos, List<Contact> contacts, EXECUTER_TYPE type, boolean init) {
        mSenderSelecteds.clear();
        mSenderSelecteds.add(new PersonSelected());
        for (Contact contact : contacts) {
            PersonSelected selected = new PersonSelected();
            selected.setAvatar("##");
            selected.setId(contact.getId());
            selected.setName(contact.getName());
            selected.setType(PersonSelected.CHOOSETYPE.ORGINZATION);
            mSenderSelecteds.add(selected);
        }
        for (ContactUserInfo info : mContactUserInfos) {
            PersonSelected selected = new PersonSelected();
            selected.setAvatar(info.getAvatar());
            selected.setId(info.getId());
            selected.setName(info.getName());
            selected.setType(PersonSelected.CHOOSETYPE.PERSON);
            mSenderSelecteds.add(selected);
        }
        if (init) { // 初始展开状态,只保留前9项,第10个显示全部.
            // More than ten items means the toggle tile is needed. Example: placeholder plus 12
            // receivers gives 13 items. Collapsed, indices 12 down to 9 are removed, leaving 9,
            // and "全部" makes 10. Expanded, "收起" is appended as item 14. With exactly ten items no
            // tile is added.
            if (mSenderSelecteds.size() > 10) {
                int size = mSenderSelecteds.size();
                for (int i = size - 1; i > 8; i--) {
                    mSenderSelecteds.remove(i);
                }
                PersonSelected selected = new PersonSelected();
                selected.setName("全部");
                selected.setShowall(true);
                mSenderSelecteds.add(selected);
            }
        } else {// 点击展开全部,在末尾显示收起.
            if (mSenderSelecteds.size() > 10) {
                PersonSelected selected = new PersonSelected();
                selected.setName("收起");
                selected.setShowall(true);
                mSenderSelecteds.add(selected);
            }
        }
        senderAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the tapped receiver from the backing list that matches its type, comparing by id,
     * then redraws with the current collapse state. The grid entry is rebuilt from those lists,
     * not edited in place.
     */
    @Override
    public void deleteExecuter(int position, EXECUTER_TYPE type) {
        if (mSenderSelecteds.get(position).getType() == CHOOSETYPE.ORGINZATION) { // 组织架构
            for (int i = 0; i < mSenderContacts.size(); i++) {
                if (mSenderContacts.get(i).getId().equals(mSenderSelecteds.get(position).getId())) {
                    mSenderContacts.remove(i);
                }
            }
        } else { // 个人
            for (int i = 0; i < allSenderlist.size(); i++) {
                if (allSenderlist.get(i).getId().equals(mSenderSelecteds.get(position).getId())) {
                    allSenderlist.remove(i);
                }
            }
        }
        updateExexuter(allSenderlist, mSenderContacts, type,initSender);
    }

    /**
     * selectedNum leaves out the marker, and maxNum is the room still left under ten files.
     * Example: three files give mList size 4, selectedNum 3 and maxNum 7. Option 0 opens the
     * picture picker with that cap, option 1 the file picker at its default root, and option 2 the
     * file picker rooted at Const.FILE_DOWN.
     */
    private void showPopuMenu() {
        ButtomMenuDialog dialog = new ButtomMenuDialog(this, Const.OPERATOR_FILE, false);
        dialog.show();
        dialog.setOnItemClikListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int selectedNum = mList.size() - 1;
                if (selectedNum < 10) { // 最大限制
                    int maxNum = 10 - selectedNum;
                    switch (position) {
                        case 0:
                            Intent intent = new Intent();
                            intent.setClass(NewNoticeActivity.this, SelectPictureActivity.class);
                            intent.putExtra("intent_max_num", maxNum);
                            startActivityForResult(intent, 5);
                            break;
                        case 1:
                            showFilePicker("");
                            break;
                        case 2:
                            showFilePicker(Const.FILE_DOWN);
                            break;
                    }
                    // The menu closes only when a choice was accepted; at the limit it stays open
                    // and shows a toast.
                    dialog.dismiss();
                } else {
                    ToastUtils.show(getApplicationContext(), "您选择的文件太多了");
                }
            }
        });
    }

    /**
     * Made non-cancelable and not dismissible by an outside touch, so only one of the two buttons
     * closes it.
     */
    @Override
    public void showDeleteDialog(int index) {
        Builder builder = new Builder(this);
        builder.setTitle("提示").setMessage("是否移除该文件？");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        CustomDialog mCustomDialog = builder.create();
        mCustomDialog.setCancelable(false);
        mCustomDialog.setCanceledOnTouchOutside(false);
        mCustomDialog.show();
    }

    /**
     * An empty rootPath leaves the picker's own default root in place. Picked paths are rejected
     * when already listed or when Util.isCanUploadFile refuses them.
     */
    private void showFilePicker(String rootPath) {
        FilePicker filePicker = new FilePicker(this, 1);
        if (!TextUtils.isEmpty(rootPath)) {
            filePicker.setRootPath(rootPath);
        }
        filePicker.setShowHideDir(false);
        filePicker.setOnFilePickListener(new FilePicker.OnFilePickListener() {
            @Override
            public void onFilePicked(String currentPath) {
                if (mList.contains(currentPath)) {
                    ToastUtils.show(NewNoticeActivity.this, "已选择该文件");
                } else if (!Util.isCanUploadFile(currentPath)) {
                    ToastUtils.show(NewNoticeActivity.this, "请选择正确的文件格式上传");
                } else {
                    // The marker is taken out before ranking so Util.rankList sorts only real
                    // paths, and it is appended again so it stays last.
                    mList.remove("add");
                    mList.add(currentPath);
                    rankList.clear();
                    rankList = Util.rankList(mList);
                    mList.clear();
                    mList.addAll(rankList);
                    mList.add("add");
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        filePicker.show();
    }

    /**
     * Leaves at once only when both title and content are empty; otherwise the root view is handed
     * to PopupWindowUtil.show instead of finishing.
     */
    @OnClick(R.id.ll_back)
    private void onBackClick(View v) {
        if (check()) {
            finish();
        } else {
            PopupWindowUtil.show(this, R.id.activity_newnotice);
        }
    }
    PopupWindow popupWindow;

    /**
     * Clears the department-leader pick. The name text is emptied because onActivityResult checks
     * that text to decide whether a leader is chosen.
     */
    @OnClick(R.id.delete_btn)
    private void onDelete1Click(View view) {
        mExecuterlist.clear();
        bmfzrUserImage.setVisibility(View.GONE);
        delete1.setVisibility(View.GONE);
        bmfzrUserName.setText("");
    }

    @OnClick(R.id.delete2_btn)
    private void onDelete2Click(View view) {
        xxxxfuzList.clear();
        xxxgfzrUserImage.setVisibility(View.GONE);
        delete2.setVisibility(View.GONE);
        xxxgfzrUserName.setText("");
    }

    /**
     * executer_type 2 is used here, while the receiver grid passes 1. Request code 1211 routes the
     * result to the department-leader case.
     */
    @OnClick(R.id.rl_bmfzr_tj)
    private void onTJbmfzrClick(View v) {
        Intent intent = new Intent();
        intent.setClass(this,ContactsActivity.class);
        intent.putExtra("executer_type", 2);
        startActivityForResult(intent,1211);
    }

    /**
     * Same picker as the department leader, but request code 1222 routes the result to the
     * school-leader fields.
     */
    @OnClick(R.id.rl_xxxgfzr_tjtb)
    private void onTJxgfzrClick(View v) {
        Intent intent = new Intent();
        intent.setClass(this,ContactsActivity.class);
        intent.putExtra("executer_type", 2);
        startActivityForResult(intent,1222);
    }

    /**
     * Checks title, content and at least one receiver, in that order, and stops at the first
     * failure. On success bottom_layout is disabled while the confirm popup is up. departmentNow
     * is refreshed from the stored "org_id" on each press.
     */
    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    @OnClick(R.id.tv_public_send)
    private void onSendClick(View v) {
        title = mEtTitle.getText().toString();
        content = mEtContent.getText().toString();
        departmentNow =(String) SPUtils.get(this, "org_id", "");
        if (TextUtils.isEmpty(title)) {
            ToastUtils.show(this, "标题不能为空");
            bottom_layout.setEnabled(true);
        } else if (TextUtils.isEmpty(content)) {
            ToastUtils.show(this, "请输入公告内容");
            bottom_layout.setEnabled(true);
        } else if (allSenderlist.size() == 0 && mSenderContacts.size() == 0) {
            ToastUtils.show(this, "请选择接收人");
            bottom_layout.setEnabled(true);
        } else {
            bottom_layout.setEnabled(false);
            showDialog();
        }
    }
    /**
     * Flips is_confirm between 0 and 1 and then sets the toggle to match, so the view follows the
     * field.
     */
    @OnClick(R.id.rl_bmfzr_rytb)
    private void onNoticeCallBackClick(View v) {
        if (is_confirm == 0) {
            is_confirm = 1;
        } else {
            is_confirm = 0;
        }
        if (is_confirm == 0) {
            mNoticeCallback.setToggleOff();
        } else {
            mNoticeCallback.setToggleOn();
        }
    }

    /**
     * The tap is ignored while no organization is selected, so is_xxyjsconfirm keeps its value
     * until one is chosen.
     */
    @OnClick(R.id.rl_xxxgfzr_ryxs)
    private void onxxyjsCallBackClick(View v) {
        if (mSenderContacts.size()==0) {
            return;
        }
        if (is_xxyjsconfirm == 0) {
            is_xxyjsconfirm = 1;
        } else {
            is_xxyjsconfirm = 0;
        }
        if (is_xxyjsconfirm == 0) {
            mxxyjsCallback.setToggleOff();
        } else {
            mxxyjsCallback.setToggleOn();
        }
    }

    /**
     * 需要审批发送公告
     */
    private JSONArray getReceiverList() {
        JSONArray array = null;
        try {
            if (allSenderlist != null && allSenderlist.size() != 0) {
                array = new JSONArray();
                for (ContactUserInfo info : allSenderlist) {
                    JSONObject map = new JSONObject();
                    map.put("receiver_id", info.getId());
                    map.put("receiver_name", info.getName());
                    array.put(map);
                }
            }
        } catch (Exception e) {
            array = null;
        }
        return array;
    }

    private JSONObject getObject() {
        JSONObject object = new JSONObject();
        return object;
    }

    /**
     * Gives an empty object when no school leader is chosen, otherwise the id and name of the
     * first one.
     */
    private JSONObject getPersonObject() {
        JSONObject object = new JSONObject();
        try {
            if (xxxxfuzList.size()>0) {
                object.put("executer_id",xxxxfuzList.get(0).getId());
                object.put("executer_name",xxxxfuzList.get(0).getName());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Reads the first entry of xxxxfuzList with no size check, so an empty list throws
     * IndexOutOfBoundsException.
     */
    private JSONObject getbmfzrObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("executer_id",xxxxfuzList.get(0).getId());
            object.put("executer_name",xxxxfuzList.get(0).getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Gives an empty object, never null, when no department leader is chosen.
     */
    private JSONObject getbmfzrPersonObject() {
        JSONObject object = new JSONObject();
        try {
            if (mExecuterlist.size()>0) {
                object.put("executer_id",mExecuterlist.get(0).getId());
                object.put("executer_name",mExecuterlist.get(0).getName());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * One entry per selected organization with its id and code; null when none are selected or on
     * an exception.
     */
    private JSONArray getOrgList() {
        JSONArray array = null;
        try {
            if (mSenderContacts != null && mSenderContacts.size() != 0) {
                array = new JSONArray();
                for (Contact contact : mSenderContacts) {
                    JSONObject map = new JSONObject();
                    map.put("org_id", contact.getId());
                    map.put("org_code", contact.getCode());
                    array.put(map);
                }
            }
        } catch (Exception e) {
            array = null;
        }
        return array;
    }

    /**
     * Builds a new array even for an empty list. Each entry carries source_type, which uploadImage
     * sets to 1.
     */
    private JSONArray getAttachment(List<Attachment> list) {
        JSONArray array = null;
        try {
            array = new JSONArray();
            for (Attachment attachment : list) {
                JSONObject map = new JSONObject();
                map.put("attach_name", attachment.getAttach_name());
                map.put("attach_suffix", attachment.getAttach_suffix());
                map.put("attach_url", attachment.getAttach_url());
                map.put("source_type", attachment.getSource_type());
                array.put(map);
            }
        } catch (JSONException e) {
            array = null;
        }
        return array;
    }

    /**
     * Null when relate_list is empty, which requestNotice turns into an empty string.
     */
    private JSONArray getRelatedList() {
        JSONArray array = null;
        try {
            if (relate_list != null && relate_list.size() != 0) {
                array = new JSONArray();
                for (AssociatedApprove ass : relate_list) {
                    JSONObject obj = new JSONObject();
                    obj.put("audit_rela_id", ass.getAudit_id());
                    obj.put("content", ass.getAudit_content());
                    obj.put("type_name", ass.getAudit_type_name());
                    obj.put("no", ass.getAudit_no());
                    obj.put("time", ass.getCreated_time());
                    array.put(obj);
                }
            }
        } catch (Exception e) {
            array = null;
        }
        return array;
    }

    List<AssociatedApprove> relate_list = new ArrayList<>();
    /**
     * The content parameter hides the field of the same name; both callers pass the editor's
     * current text. Array builders are called twice in their ternaries, and each call builds a
     * fresh array.
     */
    private void requestNotice(String content) {
        String org = (String) SPUtils.get(this, "org_name", "1");
        HttpUtils httpUtils = new HttpUtils();
        ParamUtils params = new ParamUtils();
        UserInfo info = AppLoader.getInstance().getmUserInfo();
        params.addBizParam("u_id",info.getUser_id());
        params.addBizParam("u_name", info.getTrue_name());
        params.addBizParam("title", title);
        params.addBizParam("audit_type_id", "26");
        params.addBizParam("content", content);
        // Reads as visibility GONE ? getPersonObject() : (getbmfzrPersonObject() == null ? "" :
        // getbmfzrPersonObject()). With the department section hidden the school leader is sent,
        // otherwise the department leader.
        params.addBizParam("audit_person",ll_bmfzr.getVisibility()==View.GONE?getPersonObject(): getbmfzrPersonObject() == null ? "": getbmfzrPersonObject());
        params.addBizParam("audit_receiver_list", getReceiverList() == null ? "" : getReceiverList());  // 指定接收人员审批
        params.addBizParam("audit_receiver_org_list", getOrgList() == null ? "" : getOrgList());  //指定接收部门审批
        // Empty string when nothing was uploaded, either because there were no attachments or
        // because every upload failed.
        params.addBizParam("attachment_list", imgUrls.size() > 0 ? getAttachment(imgUrls) : "");
        params.addBizParam("audit_related_list", getRelatedList() == null ? "" : getRelatedList());
        params.addBizParam("important_level", 0);
        params.addBizParam("is_confirm", is_confirm == 0 ? 0 : 1);// 是否需要回执
        // Empty when the department section is hidden or no leader was picked; otherwise the first
        // leader's id.
        params.addBizParam("dpt_leader", ll_bmfzr.getVisibility() == View.GONE? "" : mExecuterlist.size() > 0 ? mExecuterlist.get(0).getId() : "");
        params.addBizParam("college_leader", xxxxfuzList.size() >0 ? xxxxfuzList.get(0).getId() : "");
        params.addBizParam("isinfouser", is_xxyjsconfirm == 0 ? 0 : 1);// 信息研究室回执
        String url = UrlUtils.getUrl("requestApprove");
        // Both callbacks dismiss the progress dialog, re-enable the bottom bar and put the add
        // marker back so the grid works again. Only a response that Parser accepts sets RESULT_OK
        // and closes the screen, after a 500 ms delay.
        httpUtils.send(HttpMethod.POST, url, params.getRequestParams(), new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                bottom_layout.setEnabled(true);
                restoreAddMarker();
                if (Parser.isSuccess(responseInfo)) {
                    ToastUtils.showCenter(context,"发送成功");
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                    DelayFinish();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                bottom_layout.setEnabled(true);
                restoreAddMarker();
            }
        });
    }
    /**
     * Pairs the "leader" entry as executer with the "office" entry as next executer, and logs the
     * JSON. A missing key makes get return null and the getId call throw.
     */
    private JSONObject getLeaderInfo(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("executer_id",tempUserInfo.get("leader").getId());
            jsonObject.put("executer_name",tempUserInfo.get("leader").getName());
            jsonObject.put("next_executer_id",tempUserInfo.get("office").getId());
            jsonObject.put("next_executer_name",tempUserInfo.get("office").getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("tag_loader",jsonObject.toString());
        return jsonObject;
    }
    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one, such as the main thread.
     */
    public void DelayFinish() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }

    /**
     * Posts to the "addnotice" endpoint with notice_* keys instead of the approval keys.
     * is_confirm is sent unnormalized, and the attachment entries carry no source_type.
     */
    private void addNotice(){
        ParamUtils paramUtils = new ParamUtils();
        UserInfo info = AppLoader.getInstance().getmUserInfo();
        paramUtils.addBizParam("u_id",info.getUser_id());
        paramUtils.addBizParam("u_name", info.getTrue_name());
        paramUtils.addBizParam("title", title);
        paramUtils.addBizParam("content", content);
        paramUtils.addBizParam("important_level", 0);
        paramUtils.addBizParam("is_confirm", is_confirm);
        paramUtils.addBizParam("notice_receiver_list",getExecuterList());
        paramUtils.addBizParam("notice_org_list",getOrgList(mSenderContacts));
        paramUtils.addBizParam("attachment_list",getAttachMentList());
        paramUtils.addBizParam("isinfouser", is_xxyjsconfirm == 0 ? 0 : 1);// 信息研究室回执
        String url = UrlUtils.getUrl("addnotice");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpMethod.POST, url, paramUtils.getRequestParams(), new RequestCallBack<String>(){
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                bottom_layout.setEnabled(true);
                if (Parser.isSuccess(responseInfo)) {
                    RespEntity entity = Parser.toRespEntity(responseInfo, String.class);
                    ToastUtils.show(getApplicationContext(), entity.getMsg());
                    if(entity.getCode() == 0){
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                bottom_layout.setEnabled(true);
            }
        });
    }
    /**
     * Writes the current title, content and flags to SPUtils. The receiver, organization and
     * attachment values come from newly built beans, not from the selections, and the "org_id" key
     * written here is the one onSendClick reads into departmentNow.
     */
    private void saveNoticeData() {
        ContactUserInfo cuInfo = new ContactUserInfo();
        Contact contact = new Contact();
        Attachment aInfo = new Attachment();
        SPUtils.put(this, "title", title);
        SPUtils.put(this, "content", content);
        SPUtils.put(this, "important_level", 0);
        SPUtils.put(this, "is_confirm", is_confirm);
        SPUtils.put(this, "receiver_id", cuInfo.getId());
        SPUtils.put(this, "receiver_name", cuInfo.getName());
        SPUtils.put(this, "org_id", contact.getId());
        SPUtils.put(this, "org_code", contact.getCode());
        SPUtils.put(this, "attach_name", aInfo.getAttach_name());
        SPUtils.put(this, "attach_suffix", aInfo.getAttach_suffix());
        SPUtils.put(this, "attach_url", aInfo.getAttach_url());
    }

    /**
     * Uploads mList entries one after another: each callback starts the next index, so requests
     * never overlap and imgUrls follows mList order. Non-images go to the file URL with
     * ID=oa_file; images pass through PictureUtil.bitmapToFile and go to the picture URL with
     * ID=oa_pic.
     */
    private void uploadImage(final String imageFile, final int index) {
        long timestamp = System.currentTimeMillis();
        String signSrc;
        String uploadUrl;
        File file;
        if(!Util.isImage(imageFile)){
            signSrc = "UserID=%1$s&PSW=%2$s&Timestamp=%3$s&ID=oa_file";
            uploadUrl = UrlUtils.getUploadFileUrl();
            file = new File(imageFile);
        } else{
            signSrc = "UserID=%1$s&PSW=%2$s&Timestamp=%3$s&ID=oa_pic";
            uploadUrl = UrlUtils.getUploadUrl();
            file = PictureUtil.bitmapToFile(imageFile);
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("u", UrlUtils.getUploadUserId());
        // The s value is the MD5 of the format string filled with the upload user id, secret and
        // timestamp. The same timestamp is sent as t.
        params.addBodyParameter("s",
                MD5.encrypt(String.format(signSrc, UrlUtils.getUploadUserId(), UrlUtils.getUploadSecret(), String.valueOf(timestamp))));
        params.addBodyParameter("t", String.valueOf(timestamp));
        params.addBodyParameter("file", file);
        HttpUtils http = new HttpUtils();
        http.send(HttpMethod.POST,uploadUrl,params,new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Gson gson = new Gson();
                UploadInfo upload = gson.fromJson(responseInfo.result,UploadInfo.class);
                // Only state 1 records an attachment. Any other state shows a toast with the index
                // and the parsed message, and the chain still moves on.
                if(upload.getState() == 1){
                    Attachment attachment = new Attachment();
                    attachment.setAttach_name(upload.getName());
                    attachment.setAttach_suffix(upload.getExt());
                    attachment.setAttach_url(upload.getUrl());
                    attachment.setSource_type(1);
                    imgUrls.add(attachment);

                    // The last index starts requestNotice. Example: mList ["a","b"] uploads a at
                    // index 0, which does not equal size-1 (1), so b follows at index 1 and then
                    // the request is sent.
                    if(index == mList.size()-1){
                        String content =mEtContent.getText().toString();
                        requestNotice(content);
                    }
                }else{
                    ToastUtils.show(NewNoticeActivity.this, "上传失败,index=" + index +Parser.getMsg(responseInfo.result));
                    if(index == mList.size()-1){
                        String content =mEtContent.getText().toString();
                        requestNotice(content);
                    }
                }
                if (index < mList.size() - 1) {
                    uploadImage(mList.get(index+1), index + 1);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure skips that file and continues. When it hits the last index no
                // request is sent: the dialog is dismissed and the marker restored.
                bottom_layout.setEnabled(true);
                if (index < mList.size() - 1) {
                    uploadImage(mList.get(index+1), index + 1);
                } else {
                    mtvSend.setEnabled(true);
                    dialog.dismiss();
                    restoreAddMarker();
                }
            }
        });
    }

    /**
     * Same output as getOrgList() but for any list passed in; addNotice passes mSenderContacts.
     */
    private JSONArray getOrgList(List<Contact> list){
        JSONArray array = null;
        try {
            if(list != null && list.size() != 0){
                array = new JSONArray();
                for(Contact contact:list){
                    JSONObject map = new JSONObject();
                    map.put("org_id", contact.getId());
                    map.put("org_code", contact.getCode());
                    array.put(map);
                }
            }
        } catch (Exception e) {
            array = null;
        }
        return array;
    }

    /**
     * Unlike getReceiverList, gives an empty array rather than null when no people are selected.
     */
    private JSONArray getExecuterList(){
        JSONArray array = null;
        try {
            array = new JSONArray();
            for (ContactUserInfo info:allSenderlist){
                JSONObject object = new JSONObject();
                object.put("receiver_id",info.getId());
                object.put("receiver_name",info.getName());
                array.put(object);
            }
        } catch (JSONException e) {
            array = null;
        }
        return array;
    }

    /**
     * Entries carry name, suffix and url only; null only on a JSONException.
     */
    private JSONArray getAttachMentList(){
        JSONArray array = null;
        try {
            array = new JSONArray();
            for (Attachment info:imgUrls) {
                JSONObject map = new JSONObject();
                map.put("attach_name",info.getAttach_name());
                map.put("attach_suffix",info.getAttach_suffix());
                map.put("attach_url",info.getAttach_url());
                array.put(map);
            }
        } catch (JSONException e) {
            array = null;
        }
        return array;
    }

    /**
     * Adds the marker only when it is absent, so several callbacks can call this without making
     * duplicates.
     */
    private void restoreAddMarker() {
        if (!mList.contains("add")) {
            mList.add("add");
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * True only when both the title and the content are empty, which is the only case where back
     * closes the screen with no prompt.
     */
    private boolean check(){
        if(TextUtils.isEmpty(mEtTitle.getText()) && TextUtils.isEmpty(mEtContent.getText())){
            return true;
        }
        return false;
    }

    /**
     * Popup at 80% of the screen width with confirm and cancel. Confirm removes the marker so
     * uploadImage indexes point at real files, and clears imgUrls so a repeated send starts with
     * no attachments.
     */
    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public void showDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.popuwindow_confirm_or_cancel, null);
        View parent = findViewById(R.id.activity_newnotice);
        WindowManager wManager = getWindowManager();
        int width = wManager.getDefaultDisplay().getWidth();
        popupWindow = new PopupWindow(view, (int) (width * 0.8),
                LayoutParams.WRAP_CONTENT);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView sure = (TextView) view.findViewById(R.id.confirm);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        title.setText("确定发布？");

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                bottom_layout.setEnabled(true);
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                dialog = DialogUtil.getprocessDialog(NewNoticeActivity.this, "数据提交中");
                dialog.show();
                imgUrls.clear();
                mList.remove("add");
                if (mList.size() > 0) {
                    uploadImage(mList.get(0), 0);
                } else {

                    String content =mEtContent.getText().toString();
                    requestNotice(content);
                }
            }
        });

        // 控制popupWindow显示时背景半透明
        PopupWindowUtil.setBackground(this);

        // A background drawable is set so outside touches and the back key can dismiss the popup
        // on platform versions that need one for that.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Runs on every dismissal, including the one from the confirm button, so bottom_layout is
        // enabled again and the dimmed background restored in each case.
        popupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                PopupWindowUtil.restoreBackground(NewNoticeActivity.this);
                bottom_layout.setEnabled(true);
            }
        });
        // 可以点击外部隐藏
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.Anim_zoom_enter);
        // 居中显示
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only ACTION_DOWN of the back key and consumes it; other events go on to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Same rule as onBackClick: finish only when nothing has been typed.
            if (check()) {
                finish();
            } else {
                PopupWindowUtil.show(this, R.id.activity_newnotice);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Results other than RESULT_OK are ignored, so a cancelled picker leaves all state as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Appends the picked pictures, re-sorts with the marker held out, and puts the marker
            // back last. The ten-file cap was enforced through intent_max_num when the picker
            // opened.
            case 5:// 选择图片
                mList.remove("add");
                ArrayList<String> selectedPicture = (ArrayList<String>) data
                        .getSerializableExtra("intent_selected_picture");
                mList.addAll(selectedPicture);
                rankList.clear();
                rankList = Util.rankList(mList);
                mList.clear();
                mList.addAll(rankList);
                mList.add("add");
                mAdapter.notifyDataSetChanged();
                break;
            case 9: {// 选择接收人
                // depart changes only when the extra is present, so an earlier value can remain.
                if (data.getSerializableExtra("department_all")!=null) {
                    depart = (String) data.getSerializableExtra("department_all");
                }
                if (data.getSerializableExtra("select_contact") != null) {
                    allSenderlist = (List<ContactUserInfo>) data
                            .getSerializableExtra("select_contact");
                } else {
                    allSenderlist.clear();
                }
                    if (data.getSerializableExtra("organize") != null) {
                        mSenderContacts = (List<Contact>) data
                                .getSerializableExtra("organize");

                        // For each chosen person, compares the id with depart, departmentNow and
                        // each organization id. When a comparison differs and the needed leader
                        // name is empty, a toast asks for a leader and the labeled break ends both
                        // loops. The selection itself is kept either way.
                        recipients:
                        for (int i = 0; i < allSenderlist.size(); i++) {
                            departId = allSenderlist.get(i).getId();
                            for (int j = 0; j < mSenderContacts.size(); j++) {
                                // Example: person id "p1", organizations ["o1"] and depart "d":
                                // "p1" differs from all three, so with the department section
                                // visible and both leader names empty, the department-leader toast
                                // appears.
                                if (!departId.equals(depart) && !departId.equals(departmentNow) && !departId.equals(mSenderContacts.get(j).getId())) {
                                    if (ll_bmfzr.getVisibility() == View.VISIBLE && bmfzrUserName.getText().toString().isEmpty() && TextUtils.isEmpty(xxxgfzrUserName.getText().toString())) {
                                        ToastUtils.show(this,"请选择部门负责人");
                                        bottom_layout.setEnabled(true);
                                        break recipients;
                                    } else if (ll_xxxgfzr.getVisibility() == View.VISIBLE && xxxgfzrUserName.getText().toString().isEmpty()) {
                                        ToastUtils.show(this,"请选择学校相关负责人");
                                        bottom_layout.setEnabled(true);
                                        break recipients;
                                    }
                                }
                            }
                        }
                    } else {
                        mSenderContacts.clear();
                    }

                // Redraws with the initSender value the grid tap set before opening the picker.
                updateExexuter(allSenderlist, mSenderContacts, EXECUTER_TYPE.SENDER, initSender);
                break;
            }

            case 1211://部门负责人
                // Only the first returned contact is shown; when the extra is missing or empty,
                // the views keep whatever they showed before.
                mExecuterlist = (List<ContactUserInfo>) data
                        .getSerializableExtra("select_contact");
                if (mExecuterlist!=null && mExecuterlist.size() !=0) {
                    bmfzrUserImage.setVisibility(View.VISIBLE);
                    if (mExecuterlist.size() != 0) {
                        bmfzrUserImage.setVisibility(View.VISIBLE);
                        delete1.setVisibility(View.VISIBLE);
                        mBitmapUtils.display(bmfzrUserImage,mExecuterlist.get(0).getAvatar());
                        bmfzrUserName.setText(mExecuterlist.get(0).getName());
                    }
                }
                break;
            case 1222://学校相关负责人
                // Mirrors the department case for the school leader; only the first returned
                // contact is shown.
                xxxxfuzList = (List<ContactUserInfo>) data
                        .getSerializableExtra("select_contact");
                if (xxxxfuzList != null && xxxxfuzList.size() != 0) {
                    xxxgfzrUserImage.setVisibility(View.VISIBLE);
                    if (xxxxfuzList.size() != 0) {
                        xxxgfzrUserImage.setVisibility(View.VISIBLE);
                        delete2.setVisibility(View.VISIBLE);
                        mBitmapUtils.display(xxxgfzrUserImage,xxxxfuzList.get(0).getAvatar());
                        xxxgfzrUserName.setText(xxxxfuzList.get(0).getName());
                    }
                }
                break;
        }
    }
}
