/*
 * Lets the user append a supplement to a request that was already sent. 确定 trims the typed text
 * and refuses an empty one. Otherwise it posts the text to addsupplement with the audit id from
 * the intent and the signed-in staff user's id and real name. The screen closes only when the
 * server accepts the text.
 */
package com.altavex.net.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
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

/** Adds a text to a sent request (extra audit_id); 确定 sends it and closes the screen. */
@ContentView(R.layout.activity_approve_add_content)
public class ApproveAddContent extends BaseActivity {

    @ViewInject(R.id.tv_public_title)
    private TextView title;
    @ViewInject(R.id.add_content)
    private EditText content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        title.setText("补充内容");
    }

    @OnClick(R.id.tv_public_send)
    private void onSendClick(View v) {
        // Trimming first means a text of only spaces counts as empty and is never sent.
        String text = content.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtils.show(this, "请输入补充内容");
            return;
        }
        // This is read without a null check, so AppLoader must hold a staff UserInfo.
        UserInfo info = AppLoader.getInstance().getmUserInfo();
        ParamUtils params = new ParamUtils();
        params.addBizParam("audit_id", getIntent().getStringExtra("audit_id"));
        params.addBizParam("u_id", info.getUser_id());
        params.addBizParam("u_name", info.getTrue_name());
        params.addBizParam("content", text);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, UrlUtils.getUrl("addsupplement"), params.getRequestParams(),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The server's message is shown whether it accepted the text or not, so a
                        // refusal tells the user why.
                        ToastUtils.show(ApproveAddContent.this, Parser.getMsg(responseInfo.result));
                        // On a refusal the screen stays open with the text still in the box, so
                        // the user can send it again.
                        if (Parser.isSuccess(responseInfo)) {
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtils.show(ApproveAddContent.this, R.string.request_failed);
                    }
                });
    }

    @OnClick(R.id.iv_public_back)
    private void onBackClick(View v) {
        finish();
    }
}
