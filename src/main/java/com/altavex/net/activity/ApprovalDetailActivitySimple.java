/*
 * Shows one related approval without offering any actions on it. onCreate fetches the detail from
 * getApprovesdetail using the audit id from the intent and the signed-in staff user's id. show
 * then fills the header, number, content, status stamp and approver list from the parsed
 * ApproveDetail. A server refusal or a network failure only shows a toast and leaves the views as
 * the layout has them. AppLoader must hold a staff UserInfo, because getmUserInfo() is
 * dereferenced without a null check.
 */
package com.altavex.net.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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
import com.altavex.net.util.Util;
import com.altavex.net.widget.CircleImage;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/** A related approval (extra audit_id_relate), to read only: requester, kind, number, content, status stamp and approvers. */
@ContentView(R.layout.activity_approval_simple)
public class ApprovalDetailActivitySimple extends BaseActivity {

    @ViewInject(R.id.tv_public_title)
    private TextView title;
    @ViewInject(R.id.tv_public_send)
    private TextView send;
    @ViewInject(R.id.head_image)
    private CircleImage head;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.approval_classify)
    private TextView classify;
    @ViewInject(R.id.time)
    private TextView time;
    @ViewInject(R.id.audit_no)
    private TextView number;
    @ViewInject(R.id.content)
    private TextView content;
    @ViewInject(R.id.favourite)
    private ImageView favourite;
    @ViewInject(R.id.approve_status)
    private ImageView stamp;
    @ViewInject(R.id.listview)
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        title.setText("关联审批");
        // The send button and the favourite star are both hidden, because nothing can be done to
        // the approval from here.
        send.setVisibility(View.GONE);
        favourite.setVisibility(View.GONE);
        String url = UrlUtils.getUrl("getApprovesdetail", getIntent().getStringExtra("audit_id_relate"),
                AppLoader.getInstance().getmUserInfo().getUser_id());
        new HttpUtils().send(HttpRequest.HttpMethod.GET, url, ParamUtils.getBaseRequestParams(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (Parser.isSuccess(responseInfo)) {
                    show(Parser.toDataEntity(responseInfo, ApproveDetail.class));
                } else {
                    // On a refused request the server's own message is shown, and show is never
                    // called.
                    ToastUtils.show(ApprovalDetailActivitySimple.this, Parser.getMsg(responseInfo.result));
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.show(ApprovalDetailActivitySimple.this, R.string.request_failed);
            }
        });
    }

    private void show(ApproveDetail item) {
        Util.getBitmapUtils(this, R.drawable.talk_portrait).display(head, item.getU_head_img());
        name.setText(item.getU_name());
        classify.setText(item.getAudit_type_name());
        time.setText(Util.getTimeLine(item.getCreated_time()));
        number.setText("审批单编号：" + item.getAudit_no());
        content.setText(item.getAudit_content());
        // The status picks the stamp: 10 is agreed, 20 not agreed, 30 cancelled, and any other
        // value falls to the not-yet-handled stamp. For example, status 20 shows
        // shenpi_stamp_not_agree.
        stamp.setImageResource(item.getStatus() == 10 ? R.drawable.shenpi_stamp_agree : item.getStatus() == 20
                ? R.drawable.shenpi_stamp_not_agree : item.getStatus() == 30 ? R.drawable.shenpi_stamp_cancel
                : R.drawable.shenpi_stamp_not_dealwith);
        // The approver rows come from audit_person_list, and the requester's id and the audit id
        // are passed to the adapter with them.
        listView.setAdapter(new ApproveDetailAdapter(this, item.getAudit_person_list(), item.getU_id(), item.getAudit_id(), 0));
    }

    @OnClick(R.id.iv_public_back)
    private void onBackClick(View v) {
        finish();
    }
}
