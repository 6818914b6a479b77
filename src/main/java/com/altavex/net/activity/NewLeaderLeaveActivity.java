/*
 * Builds and submits a leave request for either school-level or division-level leaders, chosen by
 * the int extra under Const.type, which decides which views are wired and which payload is sent.
 * The user picks start and end hours, a leave type, a reason and approvers; each approver row
 * opens ContactsActivity with its own request code, and onActivityResult files the picks into
 * tempUserInfo for the school-level form or into maps for the division-level form. Submitting runs
 * Verify, then a confirm popup, then renders the form through FormUtil.getLeaderBitmap and uploads
 * the result with a signed request. Only after that upload succeeds does the code post the request
 * through upInfo or upOfficeInfo, because getAttachInfo reads imgUrls, which the upload callback
 * fills.
 */
package com.altavex.net.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lorsavan.utils.ToastUtil;
import com.google.gson.Gson;
import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.adapter.LeaveApplicationAdapter;
import com.altavex.net.adapter.SimpleChoiceAdapter;
import com.altavex.net.bean.Attachment;
import com.altavex.net.bean.Contact;
import com.altavex.net.bean.ContactUserInfo;
import com.altavex.net.bean.LeaderBean;
import com.altavex.net.bean.PersonSelected;
import com.altavex.net.bean.UploadInfo;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.http.MD5;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.util.Const;
import com.altavex.net.util.DialogUtil;
import com.altavex.net.util.FormUtil;
import com.altavex.net.util.KeyBoardUtils;
import com.altavex.net.util.PictureUtil;
import com.altavex.net.util.PopupWindowUtil;
import com.altavex.net.util.ToastUtils;
import com.altavex.net.util.Util;
import com.altavex.net.widget.NoScroolGridView;
import com.altavex.net.widget.wheelview.DatePickerPopWindow;
import com.altavex.net.widget.wheelview.OnTimeChange;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校级、处级领导请假单
 */
public class NewLeaderLeaveActivity extends BaseActivity implements PopupWindow.OnDismissListener, View.OnClickListener {

    private TextView title;
    private TextView startTime;
    private TextView endTime;
    private EditText content;
    private TextView xstype;
    private ImageView back;
    private TextView sure;
    private RelativeLayout rl_leavetype;
    private RelativeLayout rl_startTime;
    private RelativeLayout rl_endTime;
    private RelativeLayout rl_president;
    private RelativeLayout rl_party_secretary;
    private RelativeLayout rl_time_clerk;
    private RelativeLayout rl_bmxxldr;
    /**
     * Grid of the chosen companions, backed by mLeaveSelecteds through laadapter; it is looked up
     * only for the division-level form.
     */
    private NoScroolGridView tv_ztwcry;
    private TextView tv_sjhxz;
    private ImageView delete1;

    /* @selected 选中对象：人或者群组*/
    private List<PersonSelected> mLeaveSelecteds = new ArrayList<PersonSelected>();
    private List<Contact> mLeaveContacts = new ArrayList<Contact>();
    private RelativeLayout rl_sjhxz;
    private RelativeLayout rl_fzzxgzxjld;
    private TextView tv_fzzxgzxjld;
    private RelativeLayout rl_fghlxxjld;
    private TextView tv_fghlxxjld;
    private ImageView delete3;
    private ImageView delete2;
    private TextView tv_bmxxldr;
    private TextView xspresident;
    private TextView xsparty_ecretary;
    private TextView xstime_clerk;
    private RelativeLayout rl_ztwcry;
    private LeaveApplicationAdapter laadapter;
    /**
     * Holds the list from the most recent contacts result. Results 100 to 106 replace it; result
     * 107 makes it the companions' list and appends to that.
     */
    List<ContactUserInfo> mExecuterlist = new ArrayList<>();
    private LinearLayout ll_xiaoji;
    private LinearLayout ll_chuji;
    private RelativeLayout popwindow;
    /**
     * Created once in onCreate and reused: shown when the user confirms, and dismissed on upload
     * failure or when the request post answers.
     */
    Dialog loadingDialog;
    /**
     * Shared by the confirm popup and the leave-type menu, so it refers to whichever of the two
     * was opened last.
     */
    PopupWindow popupWindow;

    /**
     * School-level approver picks, one contact per key: "leader" from request 100, "office" from
     * 101 and "sign" from 102 when qjdType is Const.xleave.
     */
    private Map<String, ContactUserInfo> tempUserInfo = new HashMap<String, ContactUserInfo>();
    /**
     * Order in which getOfficeAudit walks the division-level keys; each key yields its own output
     * field.
     */
    private List<String> choseTypeList = new ArrayList<>();
    /**
     * Division-level picks keyed "dpt" (103), "special" (104), "charge" (105), "party" (106),
     * "together" (107) and "sign" (102 when not school-level); each value is the whole list
     * returned by the contacts screen.
     */
    private Map<String, List<ContactUserInfo>> maps = new HashMap<String, List<ContactUserInfo>>();
    /**
     * Attachments sent with the request; each successful upload clears it and stores the single
     * uploaded form.
     */
    private List<Attachment> imgUrls = new ArrayList<>();

    private UserInfo userInfo;
    String path;
    /**
     * Form kind read from the intent; init wires the school-level rows only for Const.xleave and
     * the division-level rows only for Const.cleave.
     */
    int qjdType;

    @Override
    protected void onCreate(Bundle arg0) {
        // The layout is set first because init looks up all views in it; userInfo is read after
        // init and is needed by every payload builder.
        setContentView(View.inflate(this, R.layout.activity_appointment_leaderleave, null));
        super.onCreate(arg0);
        init();
        userInfo = AppLoader.getInstance().getmUserInfo();
        loadingDialog = DialogUtil.getprocessDialog(this, "正在提交数据...");
        initData();
    }

    private void initData() {
        // Insertion order fixes the order of the fields written by getOfficeAudit; a key missing
        // here is never written there.
        choseTypeList.add("dpt");
        choseTypeList.add("special");
        choseTypeList.add("charge");
        choseTypeList.add("party");
        choseTypeList.add("together");
        choseTypeList.add("sign");

    }

    public void init() {
        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent.
        qjdType = intent.getIntExtra(Const.type, 0);
        title = $(R.id.tv_public_title);
        startTime = $(R.id.tv_starttime);
        endTime = $(R.id.tv_endtime);
        xstype = $(R.id.tv_xstype);
        rl_startTime = $(R.id.rl_starttime);
        rl_startTime.setOnClickListener(this);
        rl_endTime = $(R.id.rl_endtime);
        rl_endTime.setOnClickListener(this);
        rl_leavetype = $(R.id.rl_type);
        rl_leavetype.setOnClickListener(this);
        content = $(R.id.et_newLeaderLeave_content);
        ll_chuji = $(R.id.ll_chuji);
        ll_xiaoji = $(R.id.ll_xiaoji);
        sure = $(R.id.tv_sure);
        sure.setOnClickListener(this);
        back = $(R.id.iv_public_back);
        back.setOnClickListener(this);
        popwindow = (RelativeLayout) findViewById(R.id.rl_popwindow);

        // The time-clerk row is wired for both form kinds, and Verify requires its text in both.
        rl_time_clerk = $(R.id.rl_time_clerk);
        rl_time_clerk.setOnClickListener(this);
        if (qjdType == Const.xleave) {
            title.setText("校级领导请假单");
            rl_president = $(R.id.rl_president);
            rl_president.setOnClickListener(this);
            rl_party_secretary = $(R.id.rl_party_secretary);
            rl_party_secretary.setOnClickListener(this);
            xspresident = $(R.id.tv_xspresident);
            xsparty_ecretary = $(R.id.tv_xsparty_ecretary);
            xstime_clerk = $(R.id.tv_xstime_clerk);
            tv_bmxxldr = $(R.id.tv_bmxxldr);
            rl_bmxxldr = $(R.id.rl_bmxxldr);
            rl_bmxxldr.setOnClickListener(this);
        }
        if (qjdType == Const.cleave) {

            // Delete icons stay hidden until results 104, 105 or 106 show them; each clears one
            // optional approver.
            delete1 = $(R.id.img_delete1);
            delete1.setOnClickListener(this);
            delete1.setVisibility(View.GONE);
            delete2 = $(R.id.img_delete2);
            delete2.setOnClickListener(this);
            delete2.setVisibility(View.GONE);
            delete3 = $(R.id.img_delete3);
            delete3.setOnClickListener(this);
            delete3.setVisibility(View.GONE);

            title.setText("处级领导请假单");
            ll_chuji.setVisibility(View.VISIBLE);
            ll_xiaoji.setVisibility(View.GONE);

            tv_fzzxgzxjld = $(R.id.tv_fzzxgzxjld);
            rl_fzzxgzxjld = $(R.id.rl_fzzxgzxjld);
            rl_fzzxgzxjld.setOnClickListener(this);
            tv_fghlxxjld = $(R.id.tv_fghlxxjld);
            rl_fghlxxjld = $(R.id.rl_fghlxxjld);
            rl_fghlxxjld.setOnClickListener(this);
            tv_sjhxz = $(R.id.tv_sjhxz);
            rl_sjhxz = $(R.id.rl_sjhxz);
            rl_sjhxz.setOnClickListener(this);
            tv_bmxxldr = $(R.id.tv_bmxxldr);
            rl_bmxxldr = $(R.id.rl_bmxxldr);
            rl_bmxxldr.setOnClickListener(this);
            tv_ztwcry = $(R.id.tv_ztwcry);
            rl_ztwcry = $(R.id.rl_ztwcry);
            rl_ztwcry.setOnClickListener(this);
            // The adapter shares mLeaveSelecteds, which updateExexuter refills before calling
            // notifyDataSetChanged.
            laadapter = new LeaveApplicationAdapter(mLeaveSelecteds, this);
            xstime_clerk = $(R.id.tv_xstime_clerk);
            tv_ztwcry.setAdapter(laadapter);
            laadapter.setOnCancelClickListener(new LeaveApplicationAdapter.OnCancelClickListener() {
                @Override
                public void onCancel(int position, String userId) {
                    // Removes entries whose id matches the cancelled person from the "together"
                    // list, so the companion names and count written by getOfficeAudit follow what
                    // was removed on screen.
                    if (maps.get("together") != null && maps.get("together").size() > 0) {
                        for (int i = 0; i < maps.get("together").size(); i++) {
                            if (userId.equals(maps.get("together").get(i).getId())) {
                                maps.get("together").remove(i);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_starttime:
                // The keyboard is closed first so the bottom picker is not hidden under it.
                KeyBoardUtils.closeAllKeybord(this);
                showTimeChoose(true);
                break;
            case R.id.rl_endtime:
                // The end picker is blocked until a start exists, because the end check compares
                // against the start text.
                if(TextUtils.isEmpty(startTime.getText().toString())){
                    ToastUtils.show(this,"请先选择开始时间");
                }else{
                    KeyBoardUtils.closeAllKeybord(this);
                    showTimeChoose(false);
                }
                break;
            case R.id.rl_type:
                showLeaveTypeMenu();
                break;
            case R.id.rl_president:
                // Each approver row opens the contacts screen with its own request code, and
                // onActivityResult uses that code to decide which slot the returned contact fills.
                Intent rl_president = new Intent();
                rl_president.setClass(this, ContactsActivity.class);
                rl_president.putExtra("executer_type", 2);
                startActivityForResult(rl_president, 100);
                break;
            case R.id.rl_party_secretary:
                Intent rl_party_secretary = new Intent();
                rl_party_secretary.setClass(this, ContactsActivity.class);
                rl_party_secretary.putExtra("executer_type", 2);
                startActivityForResult(rl_party_secretary, 101);
                break;
            case R.id.rl_bmxxldr:
                Intent rl_bmxxldr = new Intent();
                rl_bmxxldr.setClass(this, ContactsActivity.class);
                rl_bmxxldr.putExtra("executer_type", 2);
                startActivityForResult(rl_bmxxldr, 103);
                break;
            case R.id.rl_ztwcry:
                Intent rl_ztwcry = new Intent();
                rl_ztwcry.setClass(this, ContactsActivity.class);
                // Companions use executer_type 1 where the other rows use 2, and results under
                // code 107 are appended rather than replaced.
                rl_ztwcry.putExtra("executer_type", 1);
                startActivityForResult(rl_ztwcry, 107);
                break;

            case R.id.rl_sjhxz:
                Intent rl_sjhxz = new Intent();
                rl_sjhxz.setClass(this, ContactsActivity.class);
                rl_sjhxz.putExtra("executer_type", 2);
                startActivityForResult(rl_sjhxz, 106);
                break;
            case R.id.img_delete1:
                // Clears the party-secretary pick so that getOfficeData and getOfficeAudit treat
                // it as absent.
                delete1.setVisibility(View.GONE);
                if (maps.get("party") != null) {
                    maps.remove("party");
                }
                tv_sjhxz.setText("");
                break;
            case R.id.rl_fghlxxjld:
                Intent fghl = new Intent();
                fghl.setClass(this, ContactsActivity.class);
                fghl.putExtra("executer_type", 2);
                startActivityForResult(fghl, 105);
                break;

            case R.id.img_delete3:
                delete3.setVisibility(View.GONE);
                if (maps.get("charge") != null) {
                    maps.remove("charge");
                }
                tv_fghlxxjld.setText("");
                break;
            case R.id.rl_fzzxgzxjld:
                Intent fzzgx = new Intent();
                fzzgx.setClass(this, ContactsActivity.class);
                fzzgx.putExtra("executer_type", 2);
                startActivityForResult(fzzgx, 104);
                break;

            case R.id.img_delete2:
                delete2.setVisibility(View.GONE);
                if (maps.get("special") != null) {
                    maps.remove("special");
                }
                tv_fzzxgzxjld.setText("");

                break;

            case R.id.rl_time_clerk:
                Intent rl_time_clerk = new Intent();
                rl_time_clerk.setClass(this, ContactsActivity.class);
                rl_time_clerk.putExtra("executer_type", 2);
                startActivityForResult(rl_time_clerk, 102);
                break;
            case R.id.tv_sure:
                // Disabled to stop repeated taps; Verify re-enables it on any failed check, and
                // the confirm popup's dismiss listener re-enables it otherwise.
                sure.setEnabled(false);
                saveListviewDataer();
                if (Verify()) {
                    showDialog();
                }
                break;
            case R.id.iv_public_back:
                // Leaves only when the four basic fields are all empty; otherwise it shows a popup
                // anchored to ll_leaderleave and stays on the screen.
                if(check()){
                    this.finish();
                }else{
                    PopupWindowUtil.show(this, R.id.ll_leaderleave);
                }
                break;
        }
    }

    /**
     * Returns true only when start, end, type and reason are all empty; approver picks are not
     * considered.
     */
    private boolean check(){
        return  (TextUtils.isEmpty(startTime.getText().toString())
                &&TextUtils.isEmpty(endTime.getText().toString())
                &&TextUtils.isEmpty(xstype.getText().toString())
                &&TextUtils.isEmpty(content.getText().toString()));
    }
    /**
     * Checks start, end, type, reason and time clerk in that order, stopping at the first empty
     * one with a centered toast and re-enabling the submit button. It then uses ll_chuji's
     * visibility to tell the forms apart: GONE needs president and party secretary, VISIBLE needs
     * the department leader. Example: start set and end empty gives the end-time toast and false.
     */
    private boolean Verify() {
        boolean check = false;
        if (TextUtils.isEmpty(startTime.getText().toString())) {
            sure.setEnabled(true);
            ToastUtils.showCenter(this, "请选择开始时间");
        } else if (TextUtils.isEmpty(endTime.getText().toString())) {
            sure.setEnabled(true);
            ToastUtils.showCenter(this, "请选择结束时间");
        } else if (TextUtils.isEmpty(xstype.getText().toString())) {
            sure.setEnabled(true);
            ToastUtils.showCenter(this, "请选择请假类型");
        } else if (TextUtils.isEmpty(content.getText().toString())) {
            sure.setEnabled(true);
            ToastUtils.showCenter(this, "请输入请假事由");
        } else if (TextUtils.isEmpty(xstime_clerk.getText().toString())) {
            sure.setEnabled(true);
            ToastUtils.showCenter(this, "请选择考勤员");
        } else {
            if (ll_chuji.getVisibility() == View.GONE) {
                if (TextUtils.isEmpty(xspresident.getText().toString())) {
                    sure.setEnabled(true);
                    ToastUtils.showCenter(this, "请选择校长");
                    return false;
                } else if (TextUtils.isEmpty(xsparty_ecretary.getText().toString())) {
                    sure.setEnabled(true);
                    ToastUtils.showCenter(this, "请选择党委书记");
                    return false;
                }
            }
            if (ll_chuji.getVisibility() == View.VISIBLE
                    && TextUtils.isEmpty(tv_bmxxldr.getText().toString())) {
                sure.setEnabled(true);
                ToastUtils.showCenter(this, "请选择部门、学校领导人");
            } else {
                check = true;
            }
        }
        return check;
    }

    private void saveListviewDataer() {

    }

    /**
     * 提交验证对话框
     */
    public void showDialog() {
        // Popup width is 80% of the display width, so a 1080-pixel-wide display gives 864 pixels.
        View view = LayoutInflater.from(this).inflate(R.layout.popuwindow_confirm_or_cancel, null);
        WindowManager wManager = getWindowManager();
        int width = wManager.getDefaultDisplay().getWidth();
        popupWindow = new PopupWindow(view, (int) (width * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView confirm = (TextView) view.findViewById(R.id.confirm);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        title.setText("确定提交审批？");
        cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                popupWindow.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                popupWindow.dismiss();
                loadingDialog.show();
                // The form data is rendered to a file whose path goes to uploadImage; the request
                // itself is posted only from the upload's success callback.
                String docUrl = FormUtil.getLeaderBitmap(NewLeaderLeaveActivity.this, getFormData());
                uploadImage(docUrl, 0, "");
            }
        });

        PopupWindowUtil.setBackground(this);

        // A background drawable is set so outside touches and the back key can dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Runs on every dismissal, including cancel, outside tap and confirm, so the dimmed
        // background is restored and the submit button is enabled again.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopupWindowUtil.restoreBackground(NewLeaderLeaveActivity.this);
                sure.setEnabled(true);
            }
        });
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.Anim_zoom_enter);
        popupWindow.showAtLocation(popwindow, Gravity.CENTER, 0, 0);
    }

    @SuppressLint({"NewApi", "SimpleDateFormat", "InflateParams"})
    private void showTimeChoose(final boolean isStart) {
        // The picker opens at the current time, formatted as yyyyMMddHHmmss, and selects down to
        // the hour.
        Date date = new Date();
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        final DatePickerPopWindow popWindow = new DatePickerPopWindow(this, df.format(date),
                DatePickerPopWindow.TimeType.HOUR);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window is dimmed to 70% alpha while the picker is open and restored to full alpha in
        // the dismiss listener.
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        View v = LayoutInflater.from(this).inflate(R.layout.activity_newtask, null);
        popWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        popWindow.setOnTimeChangeListener(new OnTimeChange() {
            @Override
            public void OnTimeChange(String birth) {
                if (isStart) {
                    // Rejects a start at or after the chosen end. The stored end text carries a
                    // ':00:00' suffix, so birth is given the same suffix; otherwise a birth equal
                    // to the end's hour part would be a prefix of it and compare as smaller.
                    if(!TextUtils.isEmpty(endTime.getText().toString()) && (birth+":00:00").compareToIgnoreCase(endTime.getText().toString()) >= 0){
                        ToastUtils.show(getApplicationContext(),"开始时间必须小于结束时间");
                        return;
                    }
                    startTime.setText(birth+":00:00");

                } else {
                    // The bare birth is compared with the stored start, which ends in ":00:00"; if
                    // birth equals the start's hour part it is a prefix, compares as smaller and
                    // is rejected, so equal times are refused here too.
                    if(birth.compareToIgnoreCase(startTime.getText().toString()) <= 0){
                        ToastUtils.show(getApplicationContext(),"结束时间必须大于开始时间");
                        return;
                    }
                    endTime.setText(birth+":00:00");
                }
                    // Dismissal happens only after a valid choice; a rejected choice shows a toast
                    // and leaves the picker open for another try.
                    popWindow.dismiss();
            }
        });
    }

    /**
     * 显示请假类型对话框
     */
    public void showLeaveTypeMenu() {
        View view = LayoutInflater.from(this).inflate(R.layout.popuwindow_approve_simple_choice, null);
        // A fresh copy of the activity layout is inflated only to serve as the anchor for
        // showAtLocation.
        View parent = LayoutInflater.from(this).inflate(R.layout.activity_appointment_leaderleave, null);
        WindowManager wManager = this.getWindowManager();
        int width = wManager.getDefaultDisplay().getWidth();
        popupWindow = new PopupWindow(view, (int) (width * 0.8),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ListView listView = (ListView) view.findViewById(R.id.listview);
        TextView title = (TextView) view.findViewById(R.id.title);
        SimpleChoiceAdapter adapter = new SimpleChoiceAdapter(getChooselist(), this, SimpleChoiceAdapter.DISPLAY_TYPE.WITH_CHECKBOX);
        title.setText("请选择请假类型");


        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

                // Marks the tapped row's checkbox before the menu closes.
                SimpleChoiceAdapter.Holder holder = (SimpleChoiceAdapter.Holder) arg1.getTag();
                if (holder.checkbox != null) {
                    holder.checkbox.setImageResource(R.drawable.choose_checked);
                }

                // Uses the same list as the adapter, so position arg2 lines up; the payload
                // builders send "1" for "因公" and "2" for any other text.
                xstype.setText(getChooselist().get(arg2));

                // Dismissed 50 ms later rather than at once, so the checkbox change can be drawn
                // before the menu closes.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        popupWindow.dismiss();
                    }
                }, 50L);
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        PopupWindowUtil.setBackground(this);
        // The activity's onDismiss restores the background that PopupWindowUtil.setBackground
        // changed.
        popupWindow.setOnDismissListener(this);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.Anim_zoom_enter);
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onDismiss() {
        PopupWindowUtil.restoreBackground(NewLeaderLeaveActivity.this);
    }

    /**
     * Builds a new two-item list on every call; the adapter and the click handler each call it and
     * rely on the same order.
     */
    private List<String> getChooselist() {
        List<String> reason = new ArrayList<>();
        reason.add("因公");
        reason.add("因私");
        return reason;
    }

    /*
    * 更新执行人
    * */
    private void updateExexuter(List<ContactUserInfo> mContactUserInfos) {
        // Rebuilds the displayed companions from the given list, keeping at most 10; each extra
        // entry produces its own toast. Example: 12 contacts show the first 10 and two toasts. The
        // cap applies only to the displayed list, and the list passed in keeps all its entries.
        mLeaveSelecteds.clear();
        /*
        * 遍历 返回的人员
        * */
        for (ContactUserInfo info : mContactUserInfos) {
            PersonSelected selected = new PersonSelected();
            selected.setAvatar(info.getAvatar());
            selected.setId(info.getId());
            selected.setName(info.getName());
            selected.setType(PersonSelected.CHOOSETYPE.PERSON);
            if (mLeaveSelecteds.size() < 10) {
                mLeaveSelecteds.add(selected);
            } else {
                ToastUtil.showShort(this, "组团人员最多选择十个人");
            }
        }
        laadapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored, so the earlier choice for that slot stays in
        // place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // Codes 100 to 106 use only the first returned contact for the label; a null
                    // or empty result leaves the slot unchanged.
                    mExecuterlist = (List<ContactUserInfo>) data.getSerializableExtra("select_contact");
                    if (mExecuterlist == null || mExecuterlist.size() == 0) {
                        break;
                    }
                    if (mExecuterlist.size() == 0) {
                        break;
                    }
                    xspresident.setText(mExecuterlist.get(0).getName());
                    tempUserInfo.put("leader", mExecuterlist.get(0));
                    break;
                case 101:
                    mExecuterlist = (List<ContactUserInfo>) data.getSerializableExtra("select_contact");
                    if (mExecuterlist == null || mExecuterlist.size() == 0) {
                        break;
                    }
                    if (mExecuterlist.size() == 0) {
                        break;
                    }
                    xsparty_ecretary.setText(mExecuterlist.get(0).getName());
                    tempUserInfo.put("office", mExecuterlist.get(0));
                    break;
                case 102:
                    mExecuterlist = (List<ContactUserInfo>) data.getSerializableExtra("select_contact");
                    if (mExecuterlist == null || mExecuterlist.size() == 0) {
                        break;
                    }
                    if (mExecuterlist.size() == 0) {
                        break;
                    }
                    xstime_clerk.setText(mExecuterlist.get(0).getName());
                    // The school-level form stores the single clerk in tempUserInfo, while the
                    // division-level form stores the whole list in maps, where getOfficeAudit
                    // reads it.
                    if (qjdType == Const.xleave) {
                        tempUserInfo.put("sign", mExecuterlist.get(0));
                    } else {
                        maps.put("sign", mExecuterlist);
                    }

                    break;
                case 103:
                    mExecuterlist = (List<ContactUserInfo>) data.getSerializableExtra("select_contact");
                    if (mExecuterlist == null || mExecuterlist.size() == 0) {
                        break;
                    }
                    if (mExecuterlist.size() == 0) {
                        break;
                    }
                    tv_bmxxldr.setText(mExecuterlist.get(0).getName());
                    maps.put("dpt", mExecuterlist);

                    break;
                case 104:
                    // The delete icon is shown before the result is checked, so it also appears
                    // when an empty result leaves the slot unchanged.
                    delete2.setVisibility(View.VISIBLE);
                    mExecuterlist = (List<ContactUserInfo>) data.getSerializableExtra("select_contact");
                    if (mExecuterlist == null || mExecuterlist.size() == 0) {
                        break;
                    }
                    if (mExecuterlist.size() == 0) {
                        break;
                    }
                    tv_fzzxgzxjld.setText(mExecuterlist.get(0).getName());
                    maps.put("special", mExecuterlist);

                    break;
                case 105:
                    delete3.setVisibility(View.VISIBLE);
                    mExecuterlist = (List<ContactUserInfo>) data.getSerializableExtra("select_contact");
                    if (mExecuterlist == null || mExecuterlist.size() == 0) {
                        break;
                    }
                    if (mExecuterlist.size() == 0) {
                        break;
                    }
                    tv_fghlxxjld.setText(mExecuterlist.get(0).getName());
                    maps.put("charge", mExecuterlist);

                    break;
                case 106:
                    delete1.setVisibility(View.VISIBLE);
                    mExecuterlist = (List<ContactUserInfo>) data.getSerializableExtra("select_contact");
                    if (mExecuterlist == null || mExecuterlist.size() == 0) {
                        break;
                    }
                    if (mExecuterlist.size() == 0) {
                        break;
                    }
                    tv_sjhxz.setText(mExecuterlist.get(0).getName());
                    maps.put("party", mExecuterlist);

                    break;
                case 107:
                    // Adds to the companions chosen so far (the list under 'together'), and a null
                    // result clears them.
                    mExecuterlist = maps.containsKey("together") ? maps.get("together") : new ArrayList<ContactUserInfo>();
                    if (data.getSerializableExtra("select_contact") != null) {
                        mExecuterlist.addAll((List<ContactUserInfo>) data.getSerializableExtra("select_contact"));
                    } else {
                        mExecuterlist.clear();
                    }
                    maps.put("together", mExecuterlist);
                    updateExexuter(mExecuterlist);
                    // Setting the adapter again makes the grid rebind to the refilled list.
                    tv_ztwcry.setAdapter(laadapter);
            }
        }
    }

    /**
     * 提交请假单
     */
    private void upInfo() {
        // 30-second timeout; this path posts the school-level form with a fixed audit type id.
        HttpUtils mHttpUtils = new HttpUtils(30 * 1000);
		/*
		 * url地址
		 */
        String url = UrlUtils.getUrl("upinfo");
        ParamUtils params = new ParamUtils();
        params.addBizParam("u_id", userInfo.getUser_id());
        params.addBizParam("u_name", userInfo.getTrue_name());
        params.addBizParam("audit_type_id", 24);
        params.addBizParam("content", "星河大学校级领导干部请假审批");
        // getLeaderInfo and auditCollege read tempUserInfo entries directly, relying on Verify,
        // whose label checks can pass only after the matching entries have been stored.
        params.addBizParam("audit_person", getLeaderInfo());
        params.addBizParam("attachment_list", getAttachInfo());
        params.addBizParam("audit_collegelevel_leave", auditCollege());
        mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params.getRequestParams(),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        Log.e("tag_upsuccess", "" + arg0.result);
                        loadingDialog.dismiss();
                        try {
                            JSONObject resultJson = new JSONObject(arg0.result);
                            int code = resultJson.getInt("code");
                            if (code == 0) {
                                ToastUtils.show(NewLeaderLeaveActivity.this, "提交成功");
                                finish();

                            } else {

                                ToastUtils.show(NewLeaderLeaveActivity.this,"提交失败，请重新再提交");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Log.e("tag_uponFailure", arg1 + ":" + arg0.getLocalizedMessage());
                        ToastUtils.show(NewLeaderLeaveActivity.this,"网络出现错误，请重新再提交");
                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * 提交处级部门请假单
     *
     */
    private void upOfficeInfo() {
        HttpUtils mHttpUtils = new HttpUtils(30 * 1000);
		/*
		 * url地址
		 */
        String url = UrlUtils.getUrl("upofficeinfo");
        ParamUtils params = new ParamUtils();
        params.addBizParam("u_id", userInfo.getUser_id());
        params.addBizParam("u_name", userInfo.getTrue_name());
        params.addBizParam("audit_type_id", 25);
        params.addBizParam("content", "星河大学处级领导干部请假审批");
        // getOfficeData builds a fresh object on each call, so the logged copy and the sent copy
        // are two separate builds from the same picks.
        JSONObject jsonObject = getOfficeData();
        Log.e("tag_getOfficeData", "" + jsonObject.toString());
        params.addBizParam("audit_person", getOfficeData());
        params.addBizParam("attachment_list", getAttachInfo());
        params.addBizParam("audit_officelevel_leave", getOfficeAudit());
        mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params.getRequestParams(),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        Log.e("tag_upsuccess", "" + arg0.result);
                        loadingDialog.dismiss();
                        try {
                            JSONObject resultJson = new JSONObject(arg0.result);
                            int code = resultJson.getInt("code");
                            if (code == 0) {
                                ToastUtils.show(NewLeaderLeaveActivity.this, "提交成功");
                                finish();

                            } else {

                                ToastUtils.show(NewLeaderLeaveActivity.this,"提交失败，请重新再提交");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Log.e("tag_uponFailure", arg1 + ":" + arg0.getLocalizedMessage());
                        ToastUtils.show(NewLeaderLeaveActivity.this, "网络出现错误，请重新再提交");
                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * The president pick (request 100) is the first executer and the party-secretary pick (101) is
     * the next.
     */
    private JSONObject getLeaderInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("executer_id", tempUserInfo.get("leader").getId());
            jsonObject.put("executer_name", tempUserInfo.get("leader").getName());
            jsonObject.put("next_executer_id", tempUserInfo.get("office").getId());
            jsonObject.put("next_executer_name", tempUserInfo.get("office").getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("tag_loader", jsonObject.toString());
        return jsonObject;
    }

    /**
     * Maps the school-level approvers to their fields: "office" to party_leader, "leader" to
     * college_leader and "sign" to sign_leader; the leave type is "1" for "因公" and otherwise "2".
     */
    private JSONObject auditCollege() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("leave_name", userInfo.getTrue_name());
            jsonObject.put("leave_job", userInfo.getNick_name());
            jsonObject.put("leave_subject", content.getText().toString());
            jsonObject.put("leave_st", startTime.getText().toString());
            jsonObject.put("leave_ed", endTime.getText().toString());
            jsonObject.put("leave_type", xstype.getText().toString().equals("因公") ? "1" : "2");
            jsonObject.put("party_leader", tempUserInfo.get("office").getId());
            jsonObject.put("college_leader", tempUserInfo.get("leader").getId());
            jsonObject.put("sign_leader", tempUserInfo.get("sign").getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("tag_audit", "" + jsonObject.toString());
        return jsonObject;
    }

    /**
     * The department leader is always the first executer. The next executer is the first present
     * of special, charge and party, in that order, and with none present no next keys are written.
     * Example: with special deleted and both charge and party picked, the next executer is charge.
     */
    private JSONObject getOfficeData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("executer_id", maps.get("dpt").get(0).getId());
            jsonObject.put("executer_name", maps.get("dpt").get(0).getName());
            if (maps.get("special") != null) {
                jsonObject.put("next_executer_id", maps.get("special").get(0).getId());
                jsonObject.put("next_executer_name", maps.get("special").get(0).getName());
            } else if (maps.get("charge") != null) {
                jsonObject.put("next_executer_id", maps.get("charge").get(0).getId());
                jsonObject.put("next_executer_name", maps.get("charge").get(0).getName());
            } else if (maps.get("party") != null) {
                jsonObject.put("next_executer_id", maps.get("party").get(0).getId());
                jsonObject.put("next_executer_name", maps.get("party").get(0).getName());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    //处级部门流程审核
    private JSONObject getOfficeAudit() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("leave_name", userInfo.getTrue_name());
            jsonObject.put("leave_job", userInfo.getNick_name());
            jsonObject.put("leave_subject", content.getText().toString());
            jsonObject.put("leave_st", startTime.getText().toString());
            jsonObject.put("leave_ed", endTime.getText().toString());
            jsonObject.put("leave_type", xstype.getText().toString().equals("因公") ? "1" : "2");
            // Every key in choseTypeList writes a field; optional leaders absent from maps are
            // written as empty strings, while "dpt" and "sign" are read without a null check.
            for (String item : choseTypeList) {
                if (item.equals("dpt")) {
                    jsonObject.put("dpt_leader", maps.get("dpt").get(0).getId());

                } else if (item.equals("special")) {
                    if (maps.get("special") != null) {
                        jsonObject.put("special_leader", maps.get("special").get(0).getId());
                    } else {
                        jsonObject.put("special_leader", "");
                    }
                } else if (item.equals("charge")) {
                    if (maps.get("charge") != null) {
                        jsonObject.put("charge_leader", maps.get("charge").get(0).getId());
                    } else {
                        jsonObject.put("charge_leader", "");
                    }
                } else if (item.equals("party")) {
                    if (maps.get("party") != null) {
                        jsonObject.put("party_leader", maps.get("party").get(0).getId());
                    } else {
                        jsonObject.put("party_leader", "");
                    }
                } else if (item.equals("together")) {
                    StringBuffer sb = new StringBuffer();
                    if (maps.get("together") != null && !maps.get("together").isEmpty()) {

                        for (int i = 0; i < maps.get("together").size(); i++) {
                            sb.append(maps.get("together").get(i).getName()).append(",");
                        }
                        // Names are joined with a trailing comma, which is then cut off: ["A","B"]
                        // builds "A,B," and sends "A,B" with together_count 2.
                        String people = sb.toString().substring(0, sb.toString().length() - 1);
                        if (people != null) {
                            jsonObject.put("together_people", people);
                        }
                        jsonObject.put("together_count", maps.get("together").size());
                    } else {
                        jsonObject.put("together_people", "");
                        jsonObject.put("together_count", 0);
                    }

                } else if (item.equals("sign")) {
                    jsonObject.put("sign_leader", maps.get("sign").get(0).getId());
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("tag_OfficeAudit", "" + jsonObject.toString());
        return jsonObject;
    }

    /**
     * 生成表单所需要的数据
     *
     * @return 表单数据
     */
    private LeaderBean getFormData() {
        LeaderBean bean = new LeaderBean();
        bean.setName(userInfo.getTrue_name());
        bean.setPos(userInfo.getNick_name());
        bean.setReason(content.getText().toString());
        bean.setSignName(userInfo.getTrue_name());
        bean.setSignDate(getCurDate());
        bean.setD2d(startTime.getText().toString() + " 至 " + endTime.getText().toString());
        bean.setType(xstype.getText().toString());
        return bean;
    }

    private String getCurDate() {
        Date date = new Date(System.currentTimeMillis());
        // Formats today's date with Chinese year, month and day markers for the form's sign date.
        DateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
        return df.format(date);
    }

    /**
     * Picks the endpoint and sign id by file type: non-images go to the file-upload URL as is, and
     * images go to the picture URL after PictureUtil.bitmapToFile. The signature is the MD5 of
     * user id, upload secret and timestamp, and the same timestamp is sent as "t" so the server
     * can rebuild it.
     */
    private void uploadImage(String imageFile, final int index, final String content) {
        final long timestamp = System.currentTimeMillis();
        RequestParams params = null;
        String url = null;
        String signSrc = null;
        File file = null;
        if (!Util.isImage(imageFile)) {
            url = UrlUtils.getUploadFileUrl();
            signSrc = "UserID=%1$s&PSW=%2$s&Timestamp=%3$s&ID=oa_file";
            file = new File(imageFile);
        } else {
            signSrc = "UserID=%1$s&PSW=%2$s&Timestamp=%3$s&ID=oa_pic";
            url = UrlUtils.getUploadUrl();
            file = PictureUtil.bitmapToFile(imageFile);
        }
        params = new RequestParams();
        params.addBodyParameter("u", UrlUtils.getUploadUserId());
        params.addBodyParameter("s", MD5.encrypt(String.format(signSrc, UrlUtils.getUploadUserId()
                , UrlUtils.getUploadSecret(), String.valueOf(timestamp))));
        params.addBodyParameter("t", String.valueOf(timestamp));
        params.addBodyParameter("file", file);
        HttpUtils http = new HttpUtils(30 * 1000);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("tag_upimg", "" + responseInfo.result);
                Gson gson = new Gson();
                UploadInfo upload = gson.fromJson(responseInfo.result, UploadInfo.class);
                // Only state 1 counts as success: it records the uploaded file as the single
                // attachment and then posts the request for the current form kind; any other state
                // ends with the loading dialog closed and a toast.
                if (upload.getState() == 1) {
                    Attachment attachment = new Attachment();
                    attachment.setAttach_name(upload.getName());
                    attachment.setAttach_suffix(upload.getExt());
                    attachment.setAttach_url(upload.getUrl());
                    attachment.setCreated_time(Util.getCurrenttime());
                    attachment.setSource_type(0);
                    imgUrls.clear();
                    imgUrls.add(attachment);
                    if (qjdType == Const.xleave) {
                        upInfo();
                    } else {
                        upOfficeInfo();
                    }
                } else {
                    loadingDialog.dismiss();
                    ToastUtils.show(NewLeaderLeaveActivity.this, "上传失败，请重新操作");
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadingDialog.dismiss();
                ToastUtils.show(NewLeaderLeaveActivity.this, "上传失败，请重新操作");
            }
        });
    }

    /**
     * Converts each attachment to an object with name, suffix, URL and source type; an empty
     * imgUrls gives an empty array.
     */
    private JSONArray getAttachInfo() {
        JSONArray jsonArray = new JSONArray();
        int size = imgUrls.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("attach_name", imgUrls.get(i).getAttach_name());
                    jsonObject.put("attach_suffix", imgUrls.get(i).getAttach_suffix());
                    jsonObject.put("attach_url", imgUrls.get(i).getAttach_url());
                    jsonObject.put("source_type", imgUrls.get(i).getSource_type());
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.e("tag_attach", jsonArray.toString());
        return jsonArray;
    }

    /**
     * Unchecked generic lookup: the cast to T is erased, so a wrong view type surfaces as a
     * ClassCastException at the caller's assignment.
     */
    public <T> T $(int viewID) {
        return (T) findViewById(viewID);
    }
}
