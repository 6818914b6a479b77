/*
 * Builds and submits a booking. onCreate reads the current user from AppLoader and the
 * appointmentType extra, sets the title and phone, and adds one EditText per template key, tagging
 * each field with its key. The approver is picked through ContactsActivity under request code 10,
 * and the first contact returned is kept in auditer. onSendClick checks the place, the times and
 * the approver, gathers the tagged fields into key/value JSON, and posts everything to the
 * addappointment URL. The send button stays disabled until an answer arrives.
 */
package com.altavex.net.appointment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.activity.BaseActivity;
import com.altavex.net.activity.ContactsActivity;
import com.altavex.net.bean.ContactUserInfo;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.util.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

/**
 * A new booking of a meeting room, venue or equipment (extra appointmentType 0, 1 or 2): the
 * detail's fields, the template rows of its type and the first approver. Returns RESULT_OK once
 * the server has stored it.
 */
@ContentView(R.layout.appointment_new)
public class AppointmentLevelTwo1 extends BaseActivity {

    /**
     * Indexed by the appointmentType extra, so only 0, 1 and 2 are valid; any other value throws
     * in onCreate.
     */
    private static final String[] TITLES = {"会议室预约", "场馆预约", "设备预约"};
    /** Template keys and their labels: meeting rooms, then venues and equipment. */
    private static final String[][] MEETING = {{"MeetName", "会议名称"}, {"MeetLeader", "参会领导"},
            {"MeetJoinUser", "参会人员"}, {"MeetJoinNum", "参会人数"}, {"MeetDesc", "备注"}};
    /**
     * Used for every type other than 0, so venue and equipment bookings get the same template
     * rows.
     */
    private static final String[][] VENUE = {{"ActiveType", "活动性质"}, {"JoinUserCount", "参加人数"},
            {"Principal", "负责人"}, {"UseDevices", "使用设备"}};

    @ViewInject(R.id.tv_public_title)
    private TextView title;
    @ViewInject(R.id.tv_public_send)
    private TextView send;
    @ViewInject(R.id.appoint_apply_object)
    private EditText applyObject;
    @ViewInject(R.id.appoint_place)
    private EditText place;
    @ViewInject(R.id.appoint_begin)
    private EditText begin;
    @ViewInject(R.id.appoint_end)
    private EditText end;
    @ViewInject(R.id.appoint_phone)
    private EditText phone;
    @ViewInject(R.id.appoint_content)
    private EditText content;
    @ViewInject(R.id.appoint_template)
    private LinearLayout template;
    @ViewInject(R.id.appoint_auditer)
    private TextView auditerView;

    /**
     * The appointmentType extra; it picks the title and the template keys, and is sent as type_id.
     */
    private int type;
    /**
     * Either MEETING or VENUE; in each pair, [0] is the key sent to the server and [1] is the
     * label shown.
     */
    private String[][] keys;
    /**
     * Stays null until the contact picker returns someone, and sending is refused while it is
     * null.
     */
    private ContactUserInfo auditer;
    /**
     * The logged-in user; it fills the phone field and supplies user_id and user_name when the
     * booking is posted.
     */
    private UserInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any @ViewInject field is used, and every line below uses those fields.
        ViewUtils.inject(this);
        info = AppLoader.getInstance().getmUserInfo();
        // Defaults to 0, the meeting room form, when the extra is missing.
        type = getIntent().getIntExtra("appointmentType", 0);
        title.setText(TITLES[type]);
        send.setText("提交");
        phone.setText(info.getMobile_phone());
        keys = type == 0 ? MEETING : VENUE;
        for (String[] key : keys) {
            // Inflated with template as the parent but not attached, so the layout params follow
            // the template; addView attaches it afterwards. The cast requires
            // appointment_new_field's root to be an EditText.
            EditText field = (EditText) getLayoutInflater().inflate(R.layout.appointment_new_field, template, false);
            field.setHint(key[1]);
            // The key travels in the view's tag, which onSendClick reads back; the label appears
            // only as the hint.
            field.setTag(key[0]);
            template.addView(field);
        }
    }

    @OnClick(R.id.appoint_auditer)
    private void onAuditerClick(View v) {
        // Passes executer_type 2 to ContactsActivity; the picked contacts come back in
        // onActivityResult under request code 10.
        startActivityForResult(new Intent(this, ContactsActivity.class).putExtra("executer_type", 2), 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10 && resultCode == RESULT_OK) {
            // Unchecked cast of the select_contact extra. Only the first contact becomes the
            // approver, and any further picks are dropped.
            List<ContactUserInfo> chosen = (List<ContactUserInfo>) data.getSerializableExtra("select_contact");
            // A missing or empty list leaves the previously chosen approver unchanged.
            if (chosen != null && !chosen.isEmpty()) {
                auditer = chosen.get(0);
                auditerView.setText(auditer.getName());
            }
        }
    }

    @OnClick(R.id.tv_public_send)
    private void onSendClick(View v) {
        // Both times are kept as trimmed text, and the check below compares them as strings.
        String from = begin.getText().toString().trim(), to = end.getText().toString().trim();
        if (place.getText().toString().trim().isEmpty() || from.isEmpty() || to.isEmpty()) {
            ToastUtils.show(this, "请填写地点和使用时间");
            return;
        }
        // This is string order, so it follows time order only when both values share a zero-padded
        // layout. "08:00" before "09:30" passes, but "9:30" against "10:00" is refused because "9"
        // sorts after "1". Equal times are refused as well.
        if (from.compareTo(to) >= 0) {
            ToastUtils.show(this, "结束时间须晚于开始时间");
            return;
        }
        if (auditer == null) {
            ToastUtils.show(this, "请选择审批人");
            return;
        }
        JSONArray rows = new JSONArray();
        // Each child's tag becomes "key" and its trimmed text becomes "value", in the order the
        // fields were added. For a meeting room, the first row is {key: MeetName, value: the
        // entered name}.
        for (int i = 0; i < template.getChildCount(); i++) {
            EditText field = (EditText) template.getChildAt(i);
            JSONObject row = new JSONObject();
            row.put("key", field.getTag());
            row.put("value", field.getText().toString().trim());
            rows.add(row);
        }
        ParamUtils params = new ParamUtils();
        params.addBizParam("user_id", info.getUser_id());
        params.addBizParam("user_name", info.getTrue_name());
        params.addBizParam("type_id", type);
        params.addBizParam("apply_object", applyObject.getText().toString().trim());
        params.addBizParam("place", place.getText().toString().trim());
        params.addBizParam("begin_time", from);
        params.addBizParam("end_time", to);
        params.addBizParam("contact_phone", phone.getText().toString().trim());
        params.addBizParam("content", content.getText().toString().trim());
        // The whole template goes as one JSON string in a single parameter, not as separate
        // parameters.
        params.addBizParam("template", rows.toJSONString());
        params.addBizParam("next_user_id", auditer.getId());
        params.addBizParam("next_user_name", auditer.getName());
        // Disabled so a second tap cannot post the same booking twice; both callbacks enable it
        // again.
        send.setEnabled(false);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, UrlUtils.getUrl("addappointment"), params.getRequestParams(),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        send.setEnabled(true);
                        // On failure the server's message is shown and the screen stays open, so
                        // the user can correct the form and send again.
                        if (Parser.isSuccess(responseInfo)) {
                            ToastUtils.show(AppointmentLevelTwo1.this, "预约已提交");
                            // The starting activity receives RESULT_OK only after the server has
                            // confirmed that the booking was stored.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtils.show(AppointmentLevelTwo1.this, Parser.getMsg(responseInfo.result));
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        send.setEnabled(true);
                        // A network-level failure shows a generic message; the form is kept so the
                        // user can retry.
                        ToastUtils.show(AppointmentLevelTwo1.this, R.string.request_failed);
                    }
                });
    }

    @OnClick(R.id.iv_public_back)
    private void onBackClick(View v) {
        // Finishes without calling setResult, so the caller receives RESULT_CANCELED as the
        // platform default.
        finish();
    }
}
