/*
 * Lists the approvers and handlers of one appointment. onCreate requests getAppointmentdetail with
 * the appointment id and the signed-in staff user's id, then parses the whole response with Gson
 * into AppointmentDetailEntity. When its code is 0, the auditor list goes to
 * AppointmentDetailAdapter. Any other code shows the server's message, and a network failure shows
 * request_failed.
 */
package com.altavex.net.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.appointment.adapter.AppointmentDetailAdapter;
import com.altavex.net.appointment.bean.AppointmentDetailEntity;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.util.ToastUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/** The approvers and handlers of one appointment (extra approve_item: its id), with what each did. */
@ContentView(R.layout.appointment_person_list)
public class ApprovalPersonListActivity3 extends BaseActivity {

    @ViewInject(R.id.tv_public_title)
    private TextView title;
    @ViewInject(R.id.tv_public_send)
    private TextView send;
    @ViewInject(R.id.listview)
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        title.setText("审批人");
        send.setVisibility(View.GONE);
        // Both values are final so that the response callback can pass them on to the adapter.
        final String id = getIntent().getStringExtra("approve_item");
        final UserInfo info = AppLoader.getInstance().getmUserInfo();
        new HttpUtils().send(HttpRequest.HttpMethod.GET, UrlUtils.getUrl("getAppointmentdetail", id, info.getUser_id()),
                ParamUtils.getBaseRequestParams(), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The response is parsed whole here rather than through Parser, so success
                        // is judged by the entity's own code field.
                        AppointmentDetailEntity entity = new Gson().fromJson(responseInfo.result, AppointmentDetailEntity.class);
                        // A code of 0 is the only success. The adapter then gets the creator id,
                        // the auditor list, the appointment id and the current user's id.
                        if (entity.getCode() == 0) {
                            listView.setAdapter(new AppointmentDetailAdapter(ApprovalPersonListActivity3.this,
                                    entity.getData().getCreated_id(), entity.getData().getAuditer_list(), id, info.getUser_id()));
                        } else {
                            ToastUtils.show(ApprovalPersonListActivity3.this, entity.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtils.show(ApprovalPersonListActivity3.this, R.string.request_failed);
                    }
                });
    }

    @OnClick(R.id.iv_public_back)
    private void onBackClick(View v) {
        finish();
    }
}
