/*
 * Builds a leave request from two picked times, a typed reason and one approver, then sends it in
 * two chained network steps. ChooseUtil hands picked times back through timeHandler, which fills
 * the time fields and recomputes the duration. ContactsActivity returns the approver. onSendClick
 * checks the input with verify(), renders the form image and calls upload(). Only when the upload
 * succeeds does it call requestApprove(). Any failure along the way goes to failed(), which
 * restores the send button, so the steps must run in this order.
 */
package com.altavex.net.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.bean.Absent;
import com.altavex.net.bean.AbsentForm;
import com.altavex.net.bean.ContactUserInfo;
import com.altavex.net.bean.UploadInfo;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.http.MD5;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.util.ChooseUtil;
import com.altavex.net.util.DialogUtil;
import com.altavex.net.util.FormUtil;
import com.altavex.net.util.PictureUtil;
import com.altavex.net.util.ToastUtils;
import com.google.gson.Gson;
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

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请假单 (audit_type_id 2): start and end (ChooseUtil's time picker), the length in hours, the
 * reason and the approver. Sending draws the absence form (FormUtil.getAbsentLeaveBitmap),
 * uploads it and requests the approval with the form image attached.
 */
@ContentView(R.layout.activity_approval_absent)
public class NewAbsentActivity extends BaseActivity {

    /**
     * Request codes handed to ChooseUtil; the handler reads them back from msg.what to pick the
     * start or end field.
     */
    private static final int START = 1, END = 2;

    @ViewInject(R.id.tv_public_title)
    private TextView title;
    @ViewInject(R.id.tv_starttime)
    private TextView startTime;
    @ViewInject(R.id.tv_endtime)
    private TextView endTime;
    @ViewInject(R.id.tv_duration)
    private TextView duration;
    @ViewInject(R.id.et_absent_reason)
    private EditText reason;
    @ViewInject(R.id.charge_user_name)
    private TextView approverName;
    @ViewInject(R.id.sure)
    private TextView sure;

    /**
     * Stays null until ContactsActivity returns a non-empty selection, so verify() can use the
     * null check to mean no approver was picked.
     */
    private List<ContactUserInfo> approvers;
    private UserInfo info;
    /**
     * Created once in onCreate and shown in onSendClick; it is dismissed only by failed() or by a
     * successful approval request.
     */
    private Dialog loadingDialog;

    // ChooseUtil hands the picked time (yyyy-MM-dd HH:mm) over as msg.obj, with what = START or END.
    private final Handler timeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            (msg.what == START ? startTime : endTime).setText((String) msg.obj);
            // Recomputed after either time changes, so the duration stays empty until both fields
            // hold parseable times.
            duration.setText(getDuration());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        title.setText("请假单");
        // The signed-in user is read once here; requestApprove later takes the requester id and
        // name from it.
        info = AppLoader.getInstance().getmUserInfo();
        loadingDialog = DialogUtil.getprocessDialog(this, "数据提交中...");
    }

    @OnClick(R.id.iv_public_back)
    private void onBackClick(View v) {
        finish();
    }

    @OnClick(R.id.rl_starttime)
    private void onStartClick(View v) {
        // A new picker is made on each tap; START makes the handler write the result into the
        // start field.
        new ChooseUtil(this, timeHandler, START).showTimeChoose();
    }

    @OnClick(R.id.rl_endtime)
    private void onEndClick(View v) {
        // Same picker as for the start time, but END routes the result into the end field.
        new ChooseUtil(this, timeHandler, END).showTimeChoose();
    }

    @OnClick(R.id.charge_user)
    private void onApproverClick(View v) {
        Intent intent = new Intent(this, ContactsActivity.class);
        intent.putExtra("executer_type", 2);
        // Request code 100 is the one onActivityResult checks for; executer_type 2 is passed on to
        // ContactsActivity unchanged.
        startActivityForResult(intent, 100);
    }

    @OnClick(R.id.sure)
    private void onSendClick(View v) {
        if (!verify()) {
            return;
        }
        // Disabling the button before the async chain stops a second tap from sending twice;
        // failed() turns it back on.
        sure.setEnabled(false);
        loadingDialog.show();
        Absent absent = new Absent();
        absent.setAbsent_reason(reason.getText().toString().trim());
        absent.setAbsent_starttime(startTime.getText().toString());
        absent.setAbsent_endtime(endTime.getText().toString());
        // The duration is stored as the displayed text, unit suffix included, such as "1.5小时".
        absent.setAbsent_duration(duration.getText().toString());
        AbsentForm form = new AbsentForm();
        form.getAbsents().add(absent);
        // FormUtil renders the form to an image and returns a path; upload() then turns that path
        // into the file it posts.
        upload(FormUtil.getAbsentLeaveBitmap(this, form), absent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            List<ContactUserInfo> picked = (List<ContactUserInfo>) data.getSerializableExtra("select_contact");
            // A cancelled pick or an empty list keeps the previous approver. Only the first
            // contact returned is shown and later sent.
            if (picked != null && picked.size() > 0) {
                approvers = picked;
                approverName.setText(picked.get(0).getName());
            }
        }
    }

    private boolean verify() {
        String message = null;
        if (TextUtils.isEmpty(startTime.getText())) {
            message = "请选择开始时间";
        } else if (TextUtils.isEmpty(endTime.getText())) {
            message = "请选择结束时间";
        } else if (endTime.getText().toString().compareTo(startTime.getText().toString()) <= 0) {
            message = "结束时间必须大于开始时间";
        } else if (TextUtils.isEmpty(reason.getText().toString().trim())) {
            message = "请输入请假事由";
        } else if (approvers == null) {
            message = "请选择审批人";
        }
        if (message != null) {
            ToastUtils.showCenter(this, message);
        }
        return message == null;
    }

    /** Hours from start to end, such as "8小时" or "1.5小时"; empty until both are set. */
    private String getDuration() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            // An empty field makes parse throw ParseException, which the catch turns into an empty
            // string.
            long ms = format.parse(endTime.getText().toString()).getTime() - format.parse(startTime.getText().toString()).getTime();
            // For example, 90 minutes is 5400000 ms, which gives 1.5 and "1.5小时". A full 8 hours
            // formats as "8", because "#.#" drops the trailing zero. A negative or zero span gives
            // "".
            return ms > 0 ? new DecimalFormat("#.#").format(ms / 3600000.0) + "小时" : "";
        } catch (ParseException e) {
            return "";
        }
    }

    /** Uploads the form image signed as the upload service asks, then requests the approval. */
    private void upload(String path, final Absent absent) {
        // The timestamp is read once, so the signed string and the "t" parameter carry the same
        // value.
        long timestamp = System.currentTimeMillis();
        RequestParams params = new RequestParams();
        params.addBodyParameter("u", UrlUtils.getUploadUserId());
        // "s" is the MD5 of a query-style string built from the upload user id, the upload secret,
        // the timestamp and ID=oa_pic.
        params.addBodyParameter("s", MD5.encrypt(String.format("UserID=%1$s&PSW=%2$s&Timestamp=%3$s&ID=oa_pic",
                UrlUtils.getUploadUserId(), UrlUtils.getUploadSecret(), String.valueOf(timestamp))));
        params.addBodyParameter("t", String.valueOf(timestamp));
        params.addBodyParameter("file", PictureUtil.bitmapToFile(path));
        new HttpUtils().send(HttpRequest.HttpMethod.POST, UrlUtils.getUploadUrl(), params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UploadInfo upload = new Gson().fromJson(responseInfo.result, UploadInfo.class);
                // Only state 1 moves on to the approval request; any other state is handled like a
                // network failure.
                if (upload.getState() == 1) {
                    requestApprove(upload, absent);
                } else {
                    failed("上传失败，请重新操作");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                failed("上传失败，请重新操作");
            }
        });
    }

    private void requestApprove(UploadInfo upload, Absent absent) {
        ParamUtils params = new ParamUtils();
        params.addBizParam("u_id", info.getUser_id());
        params.addBizParam("u_name", info.getTrue_name());
        params.addBizParam("audit_type_id", "2");
        params.addBizParam("content", absent.getAbsent_reason());
        // The receiver, receiving-organisation and related lists go out as empty strings; only the
        // approver, attachment and leave entry carry data.
        params.addBizParam("audit_receiver_list", "");
        params.addBizParam("audit_receiver_org_list", "");
        params.addBizParam("audit_related_list", "");
        try {
            // Only the first selected contact is sent as the approver.
            params.addBizParam("audit_person", new JSONObject().put("executer_id", approvers.get(0).getId())
                    .put("executer_name", approvers.get(0).getName()));
            // A single attachment is built from the name, extension and URL the upload service
            // returned, with source_type 0.
            params.addBizParam("attachment_list", new JSONArray().put(new JSONObject().put("attach_name", upload.getName())
                    .put("attach_suffix", upload.getExt()).put("attach_url", upload.getUrl()).put("source_type", 0)));
            params.addBizParam("audit_absent_list", new JSONArray().put(new JSONObject()
                    .put("absent_reason", absent.getAbsent_reason()).put("absent_starttime", absent.getAbsent_starttime())
                    .put("absent_endtime", absent.getAbsent_endtime()).put("absent_duration", absent.getAbsent_duration())));
        } catch (JSONException e) {
            // A JSON build error is rethrown unchecked, so the send chain stops there without
            // reaching failed().
            throw new IllegalStateException(e);
        }
        new HttpUtils().send(HttpRequest.HttpMethod.POST, UrlUtils.getUrl("requestApprove"), params.getRequestParams(),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (Parser.isSuccess(responseInfo)) {
                            // On success the button is left disabled because the activity finishes
                            // right after.
                            loadingDialog.dismiss();
                            ToastUtils.showCenter(NewAbsentActivity.this, "发送成功");
                            // RESULT_OK with an empty intent tells the starting activity that a
                            // request was sent.
                            setResult(RESULT_OK, new Intent());
                            finish();
                        } else {
                            failed(Parser.getMsg(responseInfo.result));
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        failed(msg);
                    }
                });
    }

    private void failed(String message) {
        // Undoes the two steps onSendClick took before the chain started, so the user can correct
        // the input and send again.
        loadingDialog.dismiss();
        sure.setEnabled(true);
        ToastUtils.show(this, message);
    }
}
