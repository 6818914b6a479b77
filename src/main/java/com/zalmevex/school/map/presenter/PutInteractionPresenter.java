/*
 * Sends a user's text message, tied to a polygon id, to the server's local-book add endpoint and
 * reports the result to the view. A progress dialog opens before the GET request and is closed in
 * both callbacks. The view then gets sendSuccess, or sendError with either a fixed network message
 * or the server's "msg" text.
 */
package com.zalmevex.school.map.presenter;

import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.mvp.presenter.Presenter;
import com.zalmevex.school.map.viewInterface.PutInteractionInterface;

import java.io.IOException;

import okhttp3.Call;

public class PutInteractionPresenter extends Presenter<PutInteractionInterface> {
    public PutInteractionPresenter(PutInteractionInterface mView) {
        super(mView);
    }

    @Override
    public void init(Intent intent) {

    }


    public void sendMessage(String usercode, long polygonid,String content) {
        CustomProgressDialog.createDialog(getView().getActivity(), "发送中");
        String url = HttpUtils.getBaseUrl() +
                "service/localBook!add?" +
                "usercode=" + usercode +
                "&polygonid="+polygonid+
                "&content="+Uri.encode(content);
        HttpUtils.getInstance().get(url, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                CustomProgressDialog.disMissDialog();
                getView().sendError("网络错误!");
            }

            @Override
            public void onSuccess(Call call, String body) {
                JSONObject json = JSON.parseObject(body);
                CustomProgressDialog.disMissDialog();
                // The status is compared as the string "true"; any other value, including "false",
                // sends the server's "msg" to the view.
                if (json.getString("status").equals("true")) {
                    getView().sendSuccess();
                } else {
                    getView().sendError(json.getString("msg"));
                }
            }
        });

    }
}
