/*
 * Shows the discussion of one item and lets the user add to it. load fetches getspeaklist for
 * speak_id and speak_type, binds each message's content and u_name into a two-line row and scrolls
 * to the end. Sending posts the trimmed text to addspeak with the signed-in staff user's id and
 * real name. It then clears the box and reloads the whole list, so the new message appears where
 * the server places it.
 */
package com.altavex.net.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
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

import java.util.List;

/**
 * The discussion of one item (extras speak_id and speak_type: 2 an approval, 6 an appointment):
 * its messages, oldest first, and a box to add one.
 */
@ContentView(R.layout.activity_chat)
public class ChatActivity extends BaseActivity {

    @ViewInject(R.id.tv_public_title)
    private TextView title;
    @ViewInject(R.id.tv_public_send)
    private TextView send;
    @ViewInject(R.id.chat_list)
    private ListView listView;
    @ViewInject(R.id.chat_input)
    private EditText input;

    /**
     * Both are read from the intent once and reused by every load and every send.
     */
    private String speakId;
    private int speakType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        speakId = getIntent().getStringExtra("speak_id");
        // Without the extra, the type is 0.
        speakType = getIntent().getIntExtra("speak_type", 0);
        title.setText("讨论");
        send.setVisibility(View.GONE);
        load();
    }

    private void load() {
        String url = UrlUtils.getUrl("getspeaklist", speakId, speakType);
        new HttpUtils().send(HttpRequest.HttpMethod.GET, url, ParamUtils.getBaseRequestParams(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (Parser.isSuccess(responseInfo)) {
                    // fastjson's JSONObject is a Map, so the rows feed SimpleAdapter directly:
                    // content goes to the first line and u_name to the second.
                    List<JSONObject> rows = Parser.toListEntity(responseInfo, JSONObject.class);
                    // Each load builds a new adapter over the fresh rows, so the previous list is
                    // replaced rather than extended.
                    listView.setAdapter(new SimpleAdapter(ChatActivity.this, rows, android.R.layout.simple_list_item_2,
                            new String[]{"content", "u_name"}, new int[]{android.R.id.text1, android.R.id.text2}));
                    // Moves the view to the final row.
                    listView.setSelection(rows.size() - 1);
                } else {
                    ToastUtils.show(ChatActivity.this, Parser.getMsg(responseInfo.result));
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed load shows request_failed and keeps whatever list was shown before.
                ToastUtils.show(ChatActivity.this, R.string.request_failed);
            }
        });
    }

    @OnClick(R.id.chat_send)
    private void onSendClick(View v) {
        String content = input.getText().toString().trim();
        // Text that is empty after trimming is refused with a prompt, and nothing is posted.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(this, "请输入内容");
            return;
        }
        // This is read without a null check, so AppLoader must hold a staff UserInfo.
        UserInfo info = AppLoader.getInstance().getmUserInfo();
        ParamUtils params = new ParamUtils();
        params.addBizParam("speak_id", speakId);
        params.addBizParam("speak_type", speakType);
        params.addBizParam("u_id", info.getUser_id());
        params.addBizParam("u_name", info.getTrue_name());
        params.addBizParam("content", content);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, UrlUtils.getUrl("addspeak"), params.getRequestParams(),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (Parser.isSuccess(responseInfo)) {
                            // The box is cleared only after the server accepts the message, so a
                            // refused or failed send keeps the typed text.
                            input.setText("");
                            load();
                        } else {
                            ToastUtils.show(ChatActivity.this, Parser.getMsg(responseInfo.result));
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtils.show(ChatActivity.this, R.string.request_failed);
                    }
                });
    }

    @OnClick(R.id.iv_public_back)
    private void onBackClick(View v) {
        finish();
    }
}
