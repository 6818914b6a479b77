/*
 * Builds and sends a business-trip approval: the user fills a reason, a funding source, one
 * journey row, companions, an executer and an optional leader, and may add attachments. On send,
 * createBitmap renders the form into a JPEG and appends its path to mList. uploadImage then posts
 * each mList entry in turn and collects the results in imgUrls. The callback for the last index
 * calls requestApprove, which posts the form fields, attachments and related approvals as JSON.
 * Picker results come back through onActivityResult, which fills the shared lists and the current
 * journey bean by request code.
 */
package com.altavex.net.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.lorsavan.utils.ToastUtil;
import com.google.gson.Gson;
import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.adapter.ApproveJourneyAdapter;
import com.altavex.net.adapter.ChooseExecuterAdapter;
import com.altavex.net.adapter.GridPhotoAdapter;
import com.altavex.net.adapter.LeaveApplicationAdapter;
import com.altavex.net.bean.AssociatedApprove;
import com.altavex.net.bean.Attachment;
import com.altavex.net.bean.Contact;
import com.altavex.net.bean.ContactUserInfo;
import com.altavex.net.bean.Journey;
import com.altavex.net.bean.PersonSelected;
import com.altavex.net.bean.UploadInfo;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.bean.UserInformationData;
import com.altavex.net.bean.UserOrgInfo;
import com.altavex.net.bean.XiaoLingDaoBean;
import com.altavex.net.bean.XiaoLingDaoShiForm;
import com.altavex.net.filepicker.FilePicker;
import com.altavex.net.http.MD5;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.util.Const;
import com.altavex.net.util.DialogUtil;
import com.altavex.net.util.NoScroolListView;
import com.altavex.net.util.PictureUtil;
import com.altavex.net.util.PopupWindowUtil;
import com.altavex.net.util.SDCardUtils;
import com.altavex.net.util.SPUtils;
import com.altavex.net.util.ToastUtils;
import com.altavex.net.util.Util;
import com.altavex.net.widget.AutoTextView;
import com.altavex.net.widget.ButtomMenuDialog;
import com.altavex.net.widget.CircleImage;
import com.altavex.net.widget.CircularImage;
import com.altavex.net.widget.NoScroolGridView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_approval_business_tripcc)
public class NewBusinessTripccActivity extends BaseActivity {

    @ViewInject(R.id.tv_public_title)
    private TextView mTvTitle; // 标题

    @ViewInject(R.id.et_newapprove_content)
    private TextView mEditText; // 输入框

    @ViewInject(R.id.attach_grid)
    private NoScroolGridView attach_grid;// 底部加号上面
    @ViewInject(R.id.charge_user)
    private RelativeLayout charge_user;// 经办人
    @ViewInject(R.id.charge_user_image)
    private CircleImage charge_image;//经办人头像
    @ViewInject(R.id.charge_user_name)
    private TextView charge_name;//经办人的名字
    @ViewInject(R.id.delete)
    private ImageView delete; // 经办人清楚按钮
    @ViewInject(R.id.text_zhiwu)
    private TextView zhiwu;//经办人的职位
    @ViewInject(R.id.text_unit_name)
    private TextView unit_name;//经办人的单位

    @ViewInject(R.id.charge_user_xld)
    private RelativeLayout charge_user_xld;// 行政领导
    @ViewInject(R.id.charge_user_image_xld)
    private CircularImage charge_user_image_xld;//行政领导头像
    @ViewInject(R.id.charge_user_name_xld)
    private TextView charge_user_name_xld;//行政领导的名字
    @ViewInject(R.id.delete_xld)
    private ImageView delete_xld; // 行政领导清除按钮

    @ViewInject(R.id.listview)
    private NoScroolListView listview; // 底部的列表

    @ViewInject(R.id.name)
    private TextView name; //申请人的名字

    @ViewInject(R.id.reason)
    private TextView reason; // 出差事由

    @ViewInject(R.id.text6)
    private TextView hotel; // 住宿费

    @ViewInject(R.id.text5)
    private TextView transport; // 交通工具

    @ViewInject(R.id.rl_suitong)
    private RelativeLayout suitong;// 随同人员

    @ViewInject(R.id.text_funding_sources)
    private TextView fundingSources;// 经费来源

    @ViewInject(R.id.tv_suitong)
    private NoScroolGridView suitong_xianshi;// 随同人员
    // 图像加载类
    private BitmapUtils mBitmapUtils;


    @ViewInject(R.id.associate_text)
    private TextView associate_text;// 关联审批

    @ViewInject(R.id.mScroolView)
    private ScrollView mScrollView;// 大盒子

    private LeaveApplicationAdapter laadapter;

    private ChooseExecuterAdapter senderAdapter;

    private boolean initSender;

    private ContactUserInfo mContactUserInfo;

    /**
     * Receives the contacts returned under request code 0; their names are joined into the
     * applicant name view.
     */
    List<ContactUserInfo> mlist = new ArrayList<>();

    UserInfo info;
    // 出差内容列表
    @ViewInject(R.id.journey_listview)
    private NoScroolListView mListView;
    // 出差内容列表Adapter
    ApproveJourneyAdapter mJourneyAdapter;

    /**
     * Static, so one index is shared by every instance of this activity. onActivityResult and
     * setBusinessTransports write picked values into journeys at this index, and only setPosition
     * assigns it.
     */
    private static int position; // 内容Item的位置

    // 行程单位 item
    List<XiaoLingDaoBean> journeys = new ArrayList<>();
    // 当前填写的行程表单
    XiaoLingDaoBean XiaoLingDaoBean = new XiaoLingDaoBean();
    // 行政领导的List
    List<XiaoLingDaoBean> xldList = new ArrayList<>();
    @ViewInject(R.id.sure)
    private TextView confirm; // 发送按钮

    PopupWindow popupWindow;
    Dialog loadingDialog;
    Dialog loading;
    private UserInformationData infodata;
    // 添加图片，图片的Adapter
    private GridPhotoAdapter picAdapter;
    // 选中图片的路径
    private List<String> mList = new ArrayList<>();
    // 选中图片排了顺序的集合
    private List<String> rankList = new ArrayList<>();
    //关联审批的数据源
    List<AssociatedApprove> relate_list = new ArrayList<>();
    Handler handler = new Handler();

    /**
     * Upload results for the current send. They are cleared before each upload run and turned into
     * attachment_list by requestApprove.
     */
    private List<Attachment> imgUrls = new ArrayList<>();
    //初始化经办人、参与人 组团人员、出差行程
    List<ContactUserInfo> mExecuterlist = new ArrayList<>();// 经办人
    /**
     * Companions. Each pick result is appended here, and maps holds this same list object under
     * "together", so a cancel in laadapter removes from it too. It feeds together_people and the
     * rendered image.
     */
    List<ContactUserInfo> stryExecuterlist = new ArrayList<>();// 组团人员
    private List<PersonSelected> mSenderSelecteds = new ArrayList<>();// 组团人员
    private List<Contact> mSenderContacts = new ArrayList<>();
    private List<ContactUserInfo> allSenderlist = new ArrayList<>();
    //行政领导
    List<ContactUserInfo> mSenderlist = new ArrayList<>();
    //以上为初始化参数
    // 请假单/出差申请单/经费审批单 表单的提交内容
    XiaoLingDaoShiForm xldForm = new XiaoLingDaoShiForm();
    /**
     * Display rows for laadapter. updateExexuter rebuilds them from stryExecuterlist and caps them
     * at 10.
     */
    private List<PersonSelected> mLeaveSelecteds = new ArrayList<>();

    /**
     * Only the key "together" is used; it points at stryExecuterlist itself.
     */
    private Map<String,List<ContactUserInfo>> maps = new HashMap<>();

    /**
     * Position text shown as the job field on the rendered form image; getUserData refreshes it.
     */
    String SPzhiwu;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        mTvTitle.setText(getResources().getString(R.string.single_travel));
        initdata();
        init();
    }



    /**
     * Runs before init, so the dialogs and picAdapter do not exist yet. It wires the companion
     * grid and the single journey row.
     */
    private void initdata() {

        // This is read once, before onResume() runs getUserData(), so it starts with the position
        // saved by an earlier fetch and is updated when getUserData() succeeds. A first run gets "".
        SPzhiwu = (String) SPUtils.get(this,"user_position","");
        info = AppLoader.getInstance().getmUserInfo();
        laadapter = new LeaveApplicationAdapter(mLeaveSelecteds, this);
        suitong_xianshi.setAdapter(laadapter);
        // Matches the cancelled person by id against the "together" list, which is
        // stryExecuterlist, and removes that entry from the list that is submitted and rendered.
        laadapter.setOnCancelClickListener(new LeaveApplicationAdapter.OnCancelClickListener() {

            @Override
            public void onCancel(int position, String userId) {
                if (maps.get("together") != null && maps.get("together").size() > 0) {
                    for (int i = 0; i < maps.get("together").size(); i++) {
                        if (userId.equals(maps.get("together").get(i).getId())) {
                            maps.get("together").remove(i);
                        }
                    }
                }
            }
        });

        UserInfo info = AppLoader.getInstance().getmUserInfo();
        name.setText(info.getTrue_name());

        /** 出差行程列表 */
        // 初始化 出差目的地Item
        new Journey();

        // journeys holds this same bean as its only entry, so values set on journeys.get(0) are
        // what getFormData and createBitmap read. The field shares its type's name, and in
        // expressions the field wins, so XiaoLingDaoBean.getReason() reads this instance.
        journeys.add(XiaoLingDaoBean);
        // 设置出差内容列表Adapter
        mJourneyAdapter = new ApproveJourneyAdapter(this, journeys);
        mListView.setAdapter(mJourneyAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate, so the loading dialog built in init already exists. It also runs on
        // every return from a picker, so the user data is fetched again each time.
        getUserData();
    }

    /**
     * On success, stores the position under "user_position" and the first organisation's name
     * under "user_zhiwei", and shows both. getNewBusinessTripBitmap later reads those values. A
     * rejected reply toasts the server message, and the loading dialog is closed on every path.
     */
    private void getUserData() {
        loading.show();
        String url = UrlUtils.getUrl("getuserinformation", info.getUser_id());
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url,
                ParamUtils.getBaseRequestParams(),
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (Parser.isSuccess(responseInfo)) {
                            infodata = Parser.toDataEntity(responseInfo, UserInformationData.class);
                            SPUtils.put(NewBusinessTripccActivity.this,"user_position",infodata.getPosition());
                            SPzhiwu = infodata.getPosition();
                            // Only the first entry of the organisation list is used, both for the
                            // saved value and for the unit label.
                            SPUtils.put(NewBusinessTripccActivity.this,"user_zhiwei",infodata.getUserOrgList().get(0).getOrg_name());
                            zhiwu.setText(infodata.getPosition());
                            unit_name.setText(infodata.getUserOrgList().get(0).getOrg_name());
                        } else {
                            ToastUtils.show(NewBusinessTripccActivity.this,
                                    Parser.getMsg(responseInfo.result));
                        }
                        loading.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        loading.dismiss();
                        ToastUtils.show(NewBusinessTripccActivity.this, msg);
                    }
                });
    }

    /**
     * With mExecuterlist empty, Verify refuses to send until an executer is picked again. check
     * can then treat the form as empty if both texts are also empty.
     */
    @OnClick(R.id.delete)
    private void onDeleteClick(View v) {
        mExecuterlist.clear();
        charge_image.setVisibility(View.GONE);
        delete.setVisibility(View.GONE);
        charge_name.setText("");
        charge_user.setVisibility(View.GONE);
    }

    /**
     * With allSenderlist empty, getFormData sends college_leader as an empty string.
     */
    @OnClick(R.id.delete_xld)
    private void onDeletexldClick(View v) {
        allSenderlist.clear();
        charge_user_image_xld.setVisibility(View.GONE);
        delete_xld.setVisibility(View.GONE);
        charge_user_name_xld.setText("");
        charge_user_xld.setVisibility(View.GONE);
    }

    @OnClick(R.id.associate_text)
    private void onRelateClick(View v) {
        // The current related list goes out under Const.RELATE_LIST. The picked list returns under
        // request code 21 and replaces relate_list.
        Intent intent = new Intent(this, AssociateApproveActivity.class);
        intent.putExtra(Const.RELATE_LIST, (Serializable) relate_list);
        startActivityForResult(intent, 21);
    }

    // 初始化加载框和底部附件Gridview
    private void init() {
        // 初始化发送ProcessDailog
        loadingDialog = DialogUtil.getprocessDialog(this, "数据提交中...");
        loading = DialogUtil.getprocessDialog(this, "数据同步中...");
        mBitmapUtils = Util.getBitmapUtils(this, R.drawable.talk_portrait);
        /** 底部Gridview */
        // 给Gridview初始化一个加号
        mList.add("add");
        picAdapter = new GridPhotoAdapter(this, mList, true);
        attach_grid.setAdapter(picAdapter);
        attach_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Only the marker cell reacts to taps. Ten entries, meaning 9 files plus the
                // marker, block further picking with a toast.
                if ("add".equals(mList.get(position))) {
                    if (mList.size() >= 10) {
                        ToastUtils.show(NewBusinessTripccActivity.this, "最多只能选择10个附件");
                    } else {
                        showPopupwindow();
                    }
                    return;
                }
            }
        });
        initGridviewData();
    }



    /****
     * 更新组团人员的显示
     *
     * @param mContactUserInfos
     */
    private void updateExexuter(List<ContactUserInfo> mContactUserInfos) {
        // Rebuilds the rows from scratch. People past the tenth are skipped with one toast each;
        // for example, 12 people give 10 rows and 2 toasts.
        mLeaveSelecteds.clear();
        for (ContactUserInfo contactUserInfo : mContactUserInfos) {
            PersonSelected temp = new PersonSelected();
            temp.setAvatar(contactUserInfo.getAvatar());
            temp.setId(contactUserInfo.getId());
            temp.setName(contactUserInfo.getName());
            temp.setType(PersonSelected.CHOOSETYPE.PERSON);
            if (mLeaveSelecteds.size() < 10) {
                mLeaveSelecteds.add(temp);
            } else {
                ToastUtil.showShort(this, "组团人员最多选择十个人");
            }
        }
        laadapter.notifyDataSetChanged();
    }
    /**
     * 初始化经办人Gridview的数据
     */
    private void initGridviewData() {
        // Leaves one empty PersonSelected in mSenderSelecteds.
        mSenderSelecteds.clear();
        mSenderSelecteds.add(new PersonSelected());
    }
    /**
     * 绑定选择组团人员的点击事件监听器
     */
    @OnClick(R.id.rl_suitong)
    private void onSuitongClick1(View view) {
        // The result arrives under request code 222 and is appended to stryExecuterlist.
        Intent intent = new Intent();
        intent.setClass(this, ContactsActivity.class);
        // executer_type：1 选择执行人 2 选择经办人 3 选择经办人和执行人
        intent.putExtra("executer_type", 1);
        startActivityForResult(intent, 222);
    }
    /**
     * 绑定 选择经办人点击事件监听器
     */
    @OnClick(R.id.charge_user)
    private void onChargeuserClick1(View view) {
        // This and the name-view handler open the same contact picker under request code 100,
        // whose result replaces mExecuterlist.
        Intent intent = new Intent();
        intent.setClass(this, ContactsActivity.class);
        // executer_type：1 选择执行人 2 选择经办人 3 选择经办人和执行人
        intent.putExtra("executer_type", 2);
        startActivityForResult(intent, 100);
    }
    /**
     * 绑定 选择经办人点击事件监听器
     */
    @OnClick(R.id.name)
    private void onChargeuserClick2(View view) {
        Intent intent = new Intent();
        intent.setClass(this, ContactsActivity.class);
        // executer_type：1 选择执行人 2 选择经办人 3 选择经办人和执行人
        intent.putExtra("executer_type", 2);
        startActivityForResult(intent, 100);
    }
    /**
     * 绑定 选择行政领导点击事件监听器
     */
    @OnClick(R.id.charge_user_xld)
    private void onSchoolLeaderClick(View view) {
        // Opens the leader picker with the BMLX extra. The result returns under request code 333
        // into allSenderlist.
        Intent intent = new Intent();
        intent.setClass(this, ContactXiaoLingDaoShiActivity.class);
        // executer_type：1 选择执行人 2 选择经办人 3 选择经办人和执行人
        intent.putExtra("BMLX","001008010");
        intent.putExtra("executer_type", 2);
        startActivityForResult(intent, 333);
    }
    /**
     * 绑定 选择行政领导点击事件监听器
     */
    @OnClick(2131689790)
    private void onChangeSchoolLeaderClick(View view) {
        // Same picker and request code as onSchoolLeaderClick, but without the BMLX extra.
        Intent intent = new Intent();
        intent.setClass(this, ContactXiaoLingDaoShiActivity.class);
        // executer_type：1 选择执行人 2 选择经办人 3 选择经办人和执行人
        intent.putExtra("executer_type", 2);
        startActivityForResult(intent, 333);
    }
    /**
     * 显示选择文件或者添加附件的Popupwindow
     */
    private void showPopupwindow() {
        final ButtomMenuDialog dialog = new ButtomMenuDialog(this, Const.OPERATOR_FILE, false);
        dialog.show();
        dialog.setOnItemClikListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // num first counts the real files, because the last entry is the marker. The
                // picture screen is then told how many it may still add; for example, 3 files give
                // num 3 and a limit of 7.
                int num = mList.size() - 1;
                if (num < 10) {
                    // 还能选择的附件数
                    num = 10 - num;
                    // Position 0 opens the picture selector (result under code 5), 1 opens a file
                    // picker at its default root, and 2 opens one rooted at Const.FILE_DOWN. The
                    // menu is dismissed after any of them.
                    switch (position) {
                        case 0:
                            Intent intent2 = new Intent();
                            intent2.setClass(NewBusinessTripccActivity.this,
                                    SelectPictureActivity.class);
                            // 单次上传最大图片数
                            intent2.putExtra("intent_max_num", num);
                            startActivityForResult(intent2, 5);
                            break;
                        case 1:
                            showFilePicker("");
                            break;
                        case 2:
                            showFilePicker(Const.FILE_DOWN);
                            break;
                        default:
                            break;
                    }
                    dialog.dismiss();
                } else {
                    ToastUtils.show(getApplicationContext(), "您选择的文件太多了");
                }
            }

        });
    }

    /**
     * 显示文件浏览Activity
     */
    private void showFilePicker(String path) {
        FilePicker picker = new FilePicker(this, 1);
        // An empty path keeps the picker's default root.
        if (!TextUtils.isEmpty(path)) {
            picker.setRootPath(path);
        }
        picker.setShowHideDir(false);
        picker.setOnFilePickListener(new FilePicker.OnFilePickListener() {

            @Override
            public void onFilePicked(String currentFilePath) {
                // Rejects a path already in mList. An accepted file is inserted, the list is
                // re-ordered by Util.rankList, and the marker is appended after ordering so it
                // stays last.
                if (mList.contains(currentFilePath)) {
                    ToastUtils.show(NewBusinessTripccActivity.this, "已选择该文件");
                } else {
                    if (Util.isCanUploadFile(currentFilePath)) {
                        mList.remove("add");
                        mList.add(currentFilePath);
                        rankList.clear();
                        rankList = Util.rankList(mList);
                        mList.clear();
                        mList.addAll(rankList);
                        mList.add("add");
                        picAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.show(NewBusinessTripccActivity.this,
                                "请选择正确的文件格式上传");
                    }
                }
            }
        });
        picker.show();
    }

    /**
     * 图片上传
     *
     * @parameter index:当前上传图片的下标 最后一个上传完成后提交审批
     */
    private void uploadImage(final String imageFile, final int index) {

        // Uploads mList entries one at a time; each callback starts index + 1, so requests never
        // overlap. A success or server rejection on the last index calls requestApprove. An HTTP
        // failure on the last index stops without submitting and restores the marker. For example,
        // [a.jpg, b.pdf, form.jpg] runs indexes 0, 1 and 2, then submits.
        final long timestamp = System.currentTimeMillis();
        String url;
        File file;
        String format;
        // Non-image files are sent unchanged to the file endpoint with ID oa_file. Images pass
        // through PictureUtil.bitmapToFile and go to the picture endpoint with ID oa_pic.
        if (!Util.isImage(imageFile)) {
            url = UrlUtils.getUploadFileUrl();
            format = "UserID=%1$s&PSW=%2$s&Timestamp=%3$s&ID=oa_file";
            file = new File(imageFile);
        } else {
            format = "UserID=%1$s&PSW=%2$s&Timestamp=%3$s&ID=oa_pic";
            url = UrlUtils.getUploadUrl();
            file = PictureUtil.bitmapToFile(imageFile);
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("u", UrlUtils.getUploadUserId());
        // s is MD5.encrypt over the formatted upload user id, upload secret and timestamp. t
        // carries the same timestamp value that went into s.
        params.addBodyParameter("s", MD5.encrypt(String.format(format,
                UrlUtils.getUploadUserId(), UrlUtils.getUploadSecret(),
                String.valueOf(timestamp))));
        params.addBodyParameter("t", String.valueOf(timestamp));
        params.addBodyParameter("file", file);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Gson gson = new Gson();
                UploadInfo info = gson.fromJson(responseInfo.result, UploadInfo.class);
                if (info.getState() == 1) {
                    Attachment attachment = new Attachment();
                    attachment.setAttach_name(info.getName());
                    attachment.setAttach_suffix(info.getExt());
                    attachment.setAttach_url(info.getUrl());
                    // The generated form image is tagged source_type 0; every file the user added
                    // gets 1.
                    if (imageFile.equals(path)) {
                        attachment.setSource_type(0);
                    } else {
                        attachment.setSource_type(1);
                    }
                    imgUrls.add(attachment);
                    // Compared with mList's size at callback time, so mList must not change while
                    // the chain runs.
                    if (index == mList.size() - 1) {
                        requestApprove();
                    }

                } else {
                    ToastUtils.show(NewBusinessTripccActivity.this, "上传失败,index=" + index
                            + Parser.getMsg(responseInfo.result));
                    if (index == mList.size() - 1) {
                        requestApprove();
                    }
                }
                if (index < mList.size() - 1) {
                    uploadImage(mList.get(index + 1), index + 1);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A transport failure skips this file and moves on, so the attachment is just
                // absent from imgUrls.
                if (index < mList.size() - 1) {
                    uploadImage(mList.get(index + 1), index + 1);
                } else {
                    loadingDialog.dismiss();
                    confirm.setEnabled(true);
                    restoreAddMarker();
                }
            }
        });

    }

    /**
     * 发送请求，请求审批
     */
    private void requestApprove() {
        // Called from the last upload callback. On success, the result is set to RESULT_OK and the
        // activity closes after a delay. On a rejection or failure, the marker is restored so the
        // user can edit and send again.
        HttpUtils httpUtils = new HttpUtils();
        ParamUtils params = new ParamUtils();
        params.addBizParam("u_id", info.getUser_id());
        params.addBizParam("u_name", info.getTrue_name());
        params.addBizParam("audit_type_id", "4");
        params.addBizParam("content", mEditText.getText().toString().trim());
        // Reads mExecuterlist.get(0), which Verify required to exist before sending.
        params.addBizParam("audit_person", getPersonObject());
        params.addBizParam("audit_receiver_list", "");
        if (imgUrls.size() > 0) {
            params.addBizParam("attachment_list", getAttachment(imgUrls));
        } else {
            params.addBizParam("attachment_list", "");
        }
        // getOrgList and getRelatedList return null for empty lists, and those cases are sent as
        // "". attachment_list also becomes "" when no upload succeeded.
        params.addBizParam("audit_receiver_org_list", getOrgList() == null ? "" : getOrgList());
        // getFormData also reassigns xldForm to the argument it receives.
        params.addBizParam("audit_travel_list", getFormData(xldForm));
        params.addBizParam("audit_related_list", getRelatedList() == null ? "" : getRelatedList());

        String url = UrlUtils.getUrl("requestApprove");
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params.getRequestParams(),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        loadingDialog.dismiss();
                        confirm.setEnabled(true);
                        if (Parser.isSuccess(responseInfo)) {
                            ToastUtils.showCenter(NewBusinessTripccActivity.this, "发送成功");
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            DelayFinish();
                        } else {
                            ToastUtils.show(NewBusinessTripccActivity.this,
                                    Parser.getMsg(responseInfo.result));
                            restoreAddMarker();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        loadingDialog.dismiss();
                        confirm.setEnabled(true);
                        restoreAddMarker();
                    }
                });
    }

    private JSONObject getPersonObject() {
        JSONObject person = new JSONObject();
        try {
            person.put("executer_id",mExecuterlist.get(0).getId());
            person.put("executer_name",mExecuterlist.get(0).getName());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return person;
    }

    /**
     * Builds receiver_id and receiver_name pairs from allSenderlist. Returns null when the list is
     * empty or any put fails.
     */
    private JSONArray getReceiverList() {
        JSONArray jsonList = null;
        try {
            if (allSenderlist != null && allSenderlist.size() != 0) {
                jsonList = new JSONArray();
                for (ContactUserInfo contactUserInfo : allSenderlist) {
                    JSONObject map = new JSONObject();
                    map.put("receiver_id", contactUserInfo.getId());
                    map.put("receiver_name", contactUserInfo.getName());
                    jsonList.put(map);
                }
            }
        } catch (Exception e) {
            jsonList = null;
        }
        return jsonList;
    }

    /**
     * Builds org_id and org_code pairs from mSenderContacts. Returns null when it is empty or a
     * put fails.
     */
    private JSONArray getOrgList() {
        JSONArray jsonList = null;
        try {
            if (mSenderContacts != null && mSenderContacts.size() != 0) {
                jsonList = new JSONArray();
                for (Contact contact : mSenderContacts) {
                    JSONObject map = new JSONObject();
                    map.put("org_id", contact.getId());
                    map.put("org_code", contact.getCode());
                    jsonList.put(map);
                }
            }
        } catch (Exception e) {
            jsonList = null;
        }
        return jsonList;
    }

    private JSONArray getAttachment(List<Attachment> attachments) {
        JSONArray jsonList = null;
        try {
            // Unlike the other builders, an empty list gives an empty array; null comes only from
            // a failed put. source_type keeps the 0 or 1 tag set in uploadImage.
            jsonList = new JSONArray();
            for (Attachment attachment : attachments) {
                JSONObject map = new JSONObject();
                map.put("attach_name", attachment.getAttach_name());
                map.put("attach_suffix", attachment.getAttach_suffix());
                map.put("attach_url", attachment.getAttach_url());
                map.put("source_type", attachment.getSource_type());
                jsonList.put(map);
            }
        } catch (JSONException e) {
            jsonList = null;
        }
        return jsonList;
    }

    /**
     * 获取关联审批List
     */

    private JSONArray getRelatedList() {
        // Builds one object per related approval with its id, content, type name, number and
        // creation time. Returns null when relate_list is empty or a put fails.
        JSONArray jsonList = null;
        try {
            if (relate_list != null && relate_list.size() != 0) {
                jsonList = new JSONArray();
                for (AssociatedApprove associatedApprove : relate_list) {
                    JSONObject map = new JSONObject();
                    map.put("audit_rela_id", associatedApprove.getAudit_id());
                    map.put("content", associatedApprove.getAudit_content());
                    map.put("type_name", associatedApprove.getAudit_type_name());
                    map.put("no", associatedApprove.getAudit_no());
                    map.put("time", associatedApprove.getCreated_time());
                    jsonList.put(map);
                }
            }
        } catch (Exception e) {
            jsonList = null;
        }
        return jsonList;
    }
    /**
     * 表单字段列表
     */
    private JSONArray getFormData(Object obj) {
        // Returns a one-object array describing the single journey, or an empty one if a put
        // throws. The name and reason were set on the bean by createBitmap before the uploads
        // began, so they are filled by now. Place and times come from the same bean; funding,
        // transport and hotel are read from the views.
        JSONArray jsonList = new JSONArray();
        try {
            xldForm = (XiaoLingDaoShiForm) obj;
            xldForm.getXldList();
            JSONObject map = new JSONObject();
            map.put("user_name", info.getTrue_name());//user_name
            map.put("reason", XiaoLingDaoBean.getReason());//reason
            map.put("outlay_from", fundingSources.getText());//outlay_from
            map.put("arrival_place", XiaoLingDaoBean.getArrival_place());//arrival_place
            map.put("departure_time", XiaoLingDaoBean.getDeparture_time());//departure_time
            map.put("arrival_time", XiaoLingDaoBean.getArrival_time());//arrival_time
            map.put("transport_tool", TextUtils.isEmpty(transport.getText()) ? "" : transport.getText());//transport_tool
            String stryList = "";
            // Names are joined with "、" and no trailing separator; for example, A, B, C gives
            // "A、B、C". No companions give "".
            for (int i = 0; i < stryExecuterlist.size(); i++) {
                if (i != stryExecuterlist.size() - 1) {
                    stryList += stryExecuterlist.get(i).getName() + "、";
                } else {
                    stryList += stryExecuterlist.get(i).getName();
                }
            }
            map.put("together_people", stryList.isEmpty() ? "" : stryList);//together_people
            map.put("hotel_receipt", TextUtils.isEmpty(hotel.getText()) ? "" : hotel.getText());//hotel_receipt
            // dpt_leader is the executer's id. college_leader is the first picked leader's id, or
            // "" when none was picked.
            map.put("dpt_leader", mExecuterlist.get(0).getId());// dpt_leader
            map.put("college_leader", allSenderlist.size() == 0 ? "" : allSenderlist.get(0).getId());//college_leader
            jsonList.put(map);
        } catch (JSONException e) {
        }
        return jsonList;
    }

    public void DelayFinish() {
        // Closes the activity 500 ms after the call through a new Handler. The result set just
        // before by requestApprove is delivered when it finishes.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }


    /**
     * Full path of the form image from createBitmap, or null if writing it failed. uploadImage
     * compares against it to tag the upload, and restoreAddMarker removes it from mList.
     */
    String path;

    private void restoreAddMarker() {
        // Undoes the send preparation: drops the form image from mList and re-adds the marker only
        // if it is missing, so the next send renders a fresh image.
        mList.remove(path);
        if (!mList.contains("add")) {
            mList.add("add");
        }
        picAdapter.notifyDataSetChanged();
    }

    /**
     * 创建出差申请单-图片
     */
    private void createBitmap() {
        // Copies the applicant name and the reason, with line breaks removed, into the bean before
        // rendering; getFormData later reads the same values.
        XiaoLingDaoBean.setUser_name(name.getText().toString());
        XiaoLingDaoBean.setReason(reason.getText().toString().replace("\n",""));
        path = getNewBusinessTripBitmap(this, XiaoLingDaoBean);
    }

    // 返回键
    @OnClick(R.id.iv_public_back)
    private void setBackClick(View view) {
        // check is true only when reason, content and executer are all empty. Then the page closes
        // at once; otherwise PopupWindowUtil.show runs on the root layout.
        if (check()) {
            this.finish();
        }else {
            PopupWindowUtil.show(this,R.id.layout_approvl_trip);
        }
    }

    // 发送
    @OnClick(R.id.sure)
    private void setSaveClick(View view) {
        if (Verify()) {
            // The send button is disabled before the confirm popup opens. Cancelling or any
            // dismissal of the popup enables it again.
            confirm.setEnabled(false);
            showDialog();
        }
    }

    // 发送审批之前的判断
    private boolean Verify() {
        // Checks run in a fixed order, and only the first missing item is toasted: funding,
        // reason, destination, start, end, content, executer. Journey fields come from
        // journeys.get(0). Leader and companions are optional.
        boolean flag = true;
        if (TextUtils.isEmpty(fundingSources.getText())) {
            ToastUtils.showCenter(NewBusinessTripccActivity.this, "请输入经费来源");
            flag = false;
        }else if (TextUtils.isEmpty(reason.getText().toString())) {
            ToastUtils.showCenter(NewBusinessTripccActivity.this, "请输入出差事由");
            flag = false;
        }else if (TextUtils.isEmpty(journeys.get(0).getArrival_place())){
            ToastUtils.showCenter(NewBusinessTripccActivity.this, "请选择目的地");
            flag = false;
        }else if (TextUtils.isEmpty(journeys.get(0).getDeparture_time())){
            ToastUtils.showCenter(NewBusinessTripccActivity.this, "请选择开始时间");
            flag = false;
        }else if (TextUtils.isEmpty(journeys.get(0).getArrival_time())){
            ToastUtils.showCenter(NewBusinessTripccActivity.this, "请选择结束时间");
            flag = false;
        }else if (TextUtils.isEmpty(mEditText.getText().toString())) {
            ToastUtils.showCenter(NewBusinessTripccActivity.this, "请输入审批内容");
            flag = false;
        } else if (mExecuterlist.size() == 0) {
            ToastUtils.showCenter(NewBusinessTripccActivity.this, "请选择经费审批人");
            flag = false;
        }
        return flag;
    }

    private boolean check(){
        boolean flag = false;
        // The funding source, the journey fields and the picked people other than the executer do
        // not count here, so a form with only those filled still closes without the popup.
        if (TextUtils.isEmpty(reason.getText())&&TextUtils.isEmpty(mEditText.getText().toString())
                &&mExecuterlist.size()==0){
            flag = true;
        }else {
            flag = false;
        }
        return flag;
    }

    /**
     * 显示发送按钮的dialog
     */
    public void showDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.popuwindow_confirm_or_cancel, null);
        View parent = findViewById(R.id.layout_approvl_trip);
        WindowManager wManager = getWindowManager();
        int width = wManager.getDefaultDisplay().getWidth();
        // The popup is 80% of the display width, with its height wrapping the content; for
        // example, a 1080 px display gives 864 px.
        popupWindow = new PopupWindow(view, (int) (width * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView sure = (TextView) view.findViewById(R.id.confirm);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        title.setText("确定提交审批？");
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                confirm.setEnabled(true);
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirming renders the form image, resets imgUrls, drops the marker and appends
                // the image path unless present, so the image is uploaded last. The chain then
                // starts at index 0.
                popupWindow.dismiss();
                loadingDialog.show();
                createBitmap();
                imgUrls.clear();
                mList.remove("add");
                if (!mList.contains(path)) {
                    mList.add(path);
                }
                uploadImage(mList.get(0), 0);
            }
        });
        PopupWindowUtil.setBackground(this);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Runs on every dismissal, including those in both buttons: it restores the window
        // background and enables the send button.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopupWindowUtil.restoreBackground(NewBusinessTripccActivity.this);
                confirm.setEnabled(true);
            }
        });
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.Anim_zoom_enter);
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here; other key events are passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (check()) {
                this.finish();
            }else {
                PopupWindowUtil.show(this,R.id.layout_approvl_trip);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both switches act only on RESULT_OK, and each request code appears in just one of them.
        // The early returns for an empty pick in cases 0, 100 and 333 leave the whole method.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {// 判断返回数据
            switch (requestCode) {// 判断请求码
                case 0:
                    mlist = (List<ContactUserInfo>) data.getSerializableExtra("select_contact");
                    if (mlist == null || mlist.size() == 0) {
                        return;
                    }
                    String str = "";
                    for(int i=0;i<mlist.size();i++){
                        str +=mlist.get(i).getName()+"、";
                    }
                    // Drops the trailing separator; for example, A and B build "A、B、", which
                    // becomes "A、B".
                    name.setText(str.substring(0,str.length()-1));
                    break;
                case 29:
                    // Results from the time, place, transport and hotel pickers update the journey
                    // at the static position and redraw the row list.
                    journeys.get(position).setDeparture_time(data.getStringExtra("data"));//设置一条开始时间
                    mJourneyAdapter.notifyDataSetChanged();//条目
                    break;
                case 30:

                    journeys.get(position).setArrival_time(data.getStringExtra("data"));//设置一条结束时间
                    mJourneyAdapter.notifyDataSetChanged();//条目
                    break;
                case 31:
                    journeys.get(position).setTransport_tool(data.getStringExtra("transport"));//设置交通工具
                    mJourneyAdapter.notifyDataSetChanged();//条目
                    break;
                case 28:

                    journeys.get(position).setArrival_place(data.getStringExtra("city"));//设置目的地
                    mJourneyAdapter.notifyDataSetChanged();//条目
                    break;
                case 10:
                    // Code 10 passes RESULT_OK on to this activity's caller and closes it.
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    NewBusinessTripccActivity.this.finish();
                    break;
                case 26:
                    journeys.get(position).setHotel_receipt(data.getStringExtra("data"));//设置住宿日期
                    mJourneyAdapter.notifyDataSetChanged();//条目
                    break;
                case 23:
                    reason.setText(data.getStringExtra("data"));
                    break;
                default:
                    break;
            }
        }
        if (resultCode == RESULT_OK) {// 判断返回数据
            switch (requestCode) {// 判断请求码
                //添加图片的界面返回
                case 5:
                    // Returned pictures are merged, re-ordered by Util.rankList and followed by
                    // the marker, as in showFilePicker.
                    mList.remove("add");
                    List<String> tempList = (ArrayList<String>) data
                            .getSerializableExtra("intent_selected_picture");
                    // 需要上传多个图片
                    mList.addAll(tempList);
                    rankList.clear();
                    rankList = Util.rankList(mList);
                    mList.clear();
                    mList.addAll(rankList);
                    mList.add("add");
                    picAdapter.notifyDataSetChanged();
                    break;
                //关联审批
                case 21:
                    // The old list is emptied, then replaced by the returned one. The label shows
                    // the count; for example, 2 gives "已关联2个", and none gives "未关联".
                    relate_list.clear();
                    relate_list = (List<AssociatedApprove>) data.getSerializableExtra(Const.ASSOCIATE_APPROVE);
                    if (relate_list.size() > 0) {
                        associate_text.setText("已关联" + relate_list.size() + "个");
                    } else {
                        associate_text.setText("未关联");
                    }
                    break;
                case 100:
                    // The field takes whatever list came back. An empty pick returns before the
                    // row is shown, and only the first contact is displayed and submitted.
                    mExecuterlist = (List<ContactUserInfo>) data.getSerializableExtra("select_contact");
                    if (mExecuterlist == null || mExecuterlist.size() == 0) {
                        return;
                    }
                    charge_user.setVisibility(View.VISIBLE);
                    delete.setVisibility(View.VISIBLE);
                    mBitmapUtils.display(charge_image, mExecuterlist.get(0).getAvatar());
                    charge_name.setText(mExecuterlist.get(0).getName());
                    break;
                case 222:
                    // Picks are appended to the existing companions, and a missing extra clears
                    // them. The same list is stored under "together" and redrawn through
                    // updateExexuter.
                    if (data.getSerializableExtra("select_contact") != null) {
                        stryExecuterlist.addAll((List<ContactUserInfo>) data.getSerializableExtra("select_contact"));
                    } else {
                        stryExecuterlist.clear();
                    }
                    maps.put("together",stryExecuterlist);
                    updateExexuter(stryExecuterlist);
                    suitong_xianshi.setAdapter(laadapter);
                    break;
                case 333:
                    // Only the first picked leader is shown, and later sent as college_leader.
                    allSenderlist = (List<ContactUserInfo>) data.getSerializableExtra("select_contact");
                    if (allSenderlist == null || allSenderlist.size() == 0) {
                        return;
                    }
                    charge_user_xld.setVisibility(View.VISIBLE);
                    delete_xld.setVisibility(View.VISIBLE);
                    mBitmapUtils.display(charge_user_image_xld, allSenderlist.get(0).getAvatar());
                    charge_user_name_xld.setText(allSenderlist.get(0).getName());
                    break;
                default:
                    break;
            }
        }

    }

    public static int getPosition() {
        return position;
    }

    public static void setPosition(int position) {
        // The only assignment of the static position; it is public and static, so it can be called
        // without an instance.
        NewBusinessTripccActivity.position = position;
    }

    /**
     * 设置交通工具，行程列表
     */
    public void setBusinessTransports(String transport) {
        // Writes to the row at the static position, then redraws the list.
        journeys.get(position).setTransport_tool(transport);
        mJourneyAdapter.notifyDataSetChanged();
    }


    /***
     * 生成图片
     *
     */
    @SuppressLint("InflateParams")
    public final String getNewBusinessTripBitmap(Context context, XiaoLingDaoBean xld) {
        // 导入布局
        LinearLayout contentLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.journey_table_header, null);

        // Renders the form off screen. The header layout is inflated without a parent and filled
        // from the bean, the saved organisation name, SPzhiwu and the current views. It is then
        // drawn to a JPEG, and the method returns the file's full path, or null on an IOException.
        TextView name = (TextView) contentLayout.findViewById(R.id.name);
        TextView textFormDepartmentname = (TextView) contentLayout.findViewById(R.id.text_form_departmentname);
        TextView textFormZhiwu = (TextView) contentLayout.findViewById(R.id.text_form_zhiwu);
        TextView textFormJfly = (TextView) contentLayout.findViewById(R.id.text_form_jfly);

        TextView reason = (TextView) contentLayout.findViewById(R.id.reason);
        TextView textSuitongperson = (AutoTextView) contentLayout.findViewById(R.id.text_suitongperson);
        TextView textDestination = (TextView) contentLayout.findViewById(R.id.text_destination);
        TextView textVehicle = (TextView) contentLayout.findViewById(R.id.text_vehicle);
        TextView textStarttime = (TextView) contentLayout.findViewById(R.id.text_starttime);
        TextView zhusu = (TextView) contentLayout.findViewById(R.id.zhusu);

        name.setText(xld.getUser_name());
        // The organisation name saved by getUserData under "user_zhiwei". It is "" until a fetch
        // has succeeded at least once.
        textFormDepartmentname.setText((String) SPUtils.get(this,"user_zhiwei",""));
        textFormZhiwu.setText(SPzhiwu);
        textFormJfly.setText(fundingSources.getText());//经费来源

        reason.setText(xld.getReason());  //事由
        reason.setGravity(4);

        String stryList = "";
        for (int i = 0; i < stryExecuterlist.size(); i++) {
            if (i != stryExecuterlist.size() - 1) {
                stryList += stryExecuterlist.get(i).getName() + "、";
            } else {
                stryList += stryExecuterlist.get(i).getName();
            }
        }
        if (stryList.isEmpty()) {
            stryList = "";
        }
        textSuitongperson.setText(stryList); //同行人员
        textDestination.setText(xld.getArrival_place());//目的地
        textVehicle.setText(TextUtils.isEmpty(transport.getText()) ? "" : transport.getText());//交通工具
        textStarttime.setText(xld.getDeparture_time());
        // This second call overwrites the first, so the view shows the start and end times joined
        // by "  至  ".
        textStarttime.setText(xld.getDeparture_time()+"  至  "+xld.getArrival_time());
        zhusu.setText(TextUtils.isEmpty(hotel.getText()) ? "" : hotel.getText());// 住宿费标准

        contentLayout.setDrawingCacheEnabled(true);
        // A view that was never attached must be measured and laid out by hand before its drawing
        // cache exists. UNSPECIFIED lets it take its natural size, which fixes the bitmap size.
        contentLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        contentLayout.layout(0, 0, contentLayout.getMeasuredWidth(),
                contentLayout.getMeasuredHeight());
        contentLayout.buildDrawingCache();
        String fileName = null;
        try {
            Bitmap bitmap = contentLayout.getDrawingCache(false);
            // Images go to the hxsj folder under the SD card root; mkdir creates only that last
            // level.
            String rootPath = SDCardUtils.getSDCardPath() + "/" + "hxsj" + "/";
            File rootFile = new File(rootPath);
            if (!rootFile.exists()) {
                rootFile.mkdir();
            }
            // The millisecond time names the file, so each send writes a new image at a path that
            // differs from earlier ones.
            fileName = String.valueOf(System.currentTimeMillis());
            File myCaptureFile = new File(rootPath + fileName + ".jpg");
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(myCaptureFile));

            try {
                // JPEG at quality 80. The stream is closed in finally even when compressing or
                // flushing throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);

                bos.flush();
            } finally {
                bos.close();
            }
            fileName = rootPath + fileName + ".jpg";
        } catch (IOException e) {
            e.printStackTrace();
            fileName = null;
        }
        return fileName;
    }
}
