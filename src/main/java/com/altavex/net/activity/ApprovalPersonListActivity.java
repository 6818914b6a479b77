/*
 * Lists who a request was sent to. onCreate reads the audit id, fetches the request's full detail
 * from getApprovesdetail and gives only its approver list to ApproveDetailAdapter. The 讨论 button
 * is shown only when the caller passes is_speak as true, and it opens ChatActivity for the same
 * audit id. AppLoader must hold a staff UserInfo, because its id is read without a null check.
 */
package com.altavex.net.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.adapter.ApproveDetailAdapter;
import com.altavex.net.bean.ApproveDetail;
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

/**
 * The approvers of a request (extra approve_item, its audit id). With is_speak (an approver or the
 * requester of a pending request) 讨论 opens the request's chat.
 */
@ContentView(R.layout.activity_approval_person_list)
public class ApprovalPersonListActivity extends BaseActivity {

    @ViewInject(R.id.tv_public_title)
    private TextView title;
    @ViewInject(R.id.tv_public_send)
    private TextView speak;
    @ViewInject(R.id.listview)
    private ListView listView;

    /**
     * Kept as a field because both the detail request and the 讨论 click need it.
     */
    private String auditId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        auditId = getIntent().getStringExtra("approve_item");
        title.setText(R.string.send_to);
        speak.setText("讨论");
        // is_speak defaults to false, so a caller that leaves it out gets no discussion button.
        speak.setVisibility(getIntent().getBooleanExtra("is_speak", false) ? View.VISIBLE : View.GONE);
        String url = UrlUtils.getUrl("getApprovesdetail", auditId, AppLoader.getInstance().getmUserInfo().getUser_id());
        new HttpUtils().send(HttpRequest.HttpMethod.GET, url, ParamUtils.getBaseRequestParams(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (Parser.isSuccess(responseInfo)) {
                    ApproveDetail item = Parser.toDataEntity(responseInfo, ApproveDetail.class);
                    // Only audit_person_list is shown here; the requester id and the audit id go
                    // to the adapter alongside it.
                    listView.setAdapter(new ApproveDetailAdapter(ApprovalPersonListActivity.this,
                            item.getAudit_person_list(), item.getU_id(), item.getAudit_id(), 0));
                } else {
                    ToastUtils.show(ApprovalPersonListActivity.this, Parser.getMsg(responseInfo.result));
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure shows the generic request_failed text and leaves the list
                // empty.
                ToastUtils.show(ApprovalPersonListActivity.this, R.string.request_failed);
            }
        });
    }

    @OnClick(R.id.tv_public_send)
    private void onSpeakClick(View v) {
        // speak_type 2 is the approval kind in ChatActivity, so the chat loads the messages of
        // this request.
        startActivity(new Intent(this, ChatActivity.class).putExtra("speak_id", auditId).putExtra("speak_type", 2));
    }

    @OnClick(R.id.iv_public_back)
    private void onBackClick(View v) {
        finish();
    }
}
