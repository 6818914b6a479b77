/*
 * Composes a report and posts it in a single request. The report type comes from the starting
 * intent, and receivers are chosen in ContactsActivity. onActivityResult replaces the receiver
 * list and shows the names. onSendClick checks the input, builds the receiver JSON and posts it.
 * The send view stays disabled while that request is in flight.
 */
package com.altavex.net.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.bean.ContactUserInfo;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.util.ToastUtils;
import com.altavex.net.widget.cascadingmenu.StoreConsts;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a report of one type (report_type 1 day, 2 week, 3 month, 4 work summary): title,
 * content and receivers picked from the address book (ContactsActivity).
 */
@ContentView(R.layout.report_new)
public class NewReportActivity extends BaseActivity {

    @ViewInject(R.id.tv_public_title)
    private TextView mTitle;

    @ViewInject(R.id.tv_public_send)
    private TextView mSendView;

    @ViewInject(R.id.report_new_title)
    private EditText mReportTitle;

    @ViewInject(R.id.report_new_content)
    private EditText mContent;

    @ViewInject(R.id.report_new_receivers)
    private TextView mReceivers;

    /**
     * Used both as the index into StoreConsts.mReportFilter2 for the title and as the "type" sent
     * to the server.
     */
    private int type;
    /**
     * Never null: it starts empty and is replaced as a whole by each confirmed pick.
     */
    private List<ContactUserInfo> receivers = new ArrayList<ContactUserInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // Without the extra the type falls back to 1.
        type = getIntent().getIntExtra("report_type", 1);
        // The type indexes the array directly, so its value must be a valid index of
        // mReportFilter2.
        mTitle.setText("新建" + StoreConsts.mReportFilter2[type]);
        mSendView.setText("提交");
    }

    @OnClick(R.id.report_new_receivers)
    private void onReceiversClick(View v) {
        Intent intent = new Intent(this, ContactsActivity.class);
        intent.putExtra("executer_type", 1);
        // The current selection goes to the picker as choose_list; the cast works because the list
        // is an ArrayList unless replaced.
        intent.putExtra("choose_list", (Serializable) receivers);
        startActivityForResult(intent, 9);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or a result without select_contact leaves the previous receivers and label as
        // they were.
        if (requestCode == 9 && resultCode == RESULT_OK && data.getSerializableExtra("select_contact") != null) {
            receivers = (List<ContactUserInfo>) data.getSerializableExtra("select_contact");
            StringBuilder names = new StringBuilder("接收人：");
            for (ContactUserInfo info : receivers) {
                // Each name is followed by a space, so the label ends with a trailing space.
                names.append(info.getName()).append(' ');
            }
            mReceivers.setText(names);
        }
    }

    @OnClick(R.id.tv_public_send)
    private void onSendClick(View v) throws JSONException {
        String title = mReportTitle.getText().toString().trim();
        String content = mContent.getText().toString().trim();
        // Title and content are checked first, then receivers, so only the first problem is
        // reported.
        if (title.isEmpty() || content.isEmpty()) {
            ToastUtils.show(this, "请填写标题和内容");
            return;
        }
        if (receivers.isEmpty()) {
            ToastUtils.show(this, "请选择接收人");
            return;
        }
        JSONArray list = new JSONArray();
        // Each receiver becomes an object with user_id and user_name, in the order the picker
        // returned them.
        for (ContactUserInfo info : receivers) {
            list.put(new JSONObject().put("user_id", info.getId()).put("user_name", info.getName()));
        }
        UserInfo user = AppLoader.getInstance().getmUserInfo();
        ParamUtils params = new ParamUtils();
        params.addBizParam("u_id", user.getUser_id());
        params.addBizParam("u_name", user.getTrue_name());
        params.addBizParam("type", type);
        params.addBizParam("title", title);
        params.addBizParam("content", content);
        params.addBizParam("receiver_list", list);
        // The view is disabled until a response arrives; both callbacks enable it again, whatever
        // the outcome.
        mSendView.setEnabled(false);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, UrlUtils.getUrl("addworkreport"), params.getRequestParams(),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        mSendView.setEnabled(true);
                        if (Parser.isSuccess(responseInfo)) {
                            ToastUtils.show(NewReportActivity.this, "提交成功");
                            // RESULT_OK without data tells the caller a report was added.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtils.show(NewReportActivity.this, Parser.getMsg(responseInfo.result));
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        mSendView.setEnabled(true);
                        ToastUtils.show(NewReportActivity.this, msg);
                    }
                });
    }

    @OnClick(R.id.iv_public_back)
    private void onBackClick(View v) {
        finish();
    }
}
