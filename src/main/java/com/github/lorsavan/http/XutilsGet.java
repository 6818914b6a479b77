/*
 * A lazily created singleton that runs a GET through HttpUtils and reports the result to the
 * caller's Handler. On success it sends a message with the caller's what code and the body as obj.
 * On error it sends an empty message with what -1. Both paths first dismiss the
 * CustomProgressDialog, and an error also shows a toast when no network is available.
 */
package com.github.lorsavan.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.lorsavan.utils.Util;

import java.io.IOException;

import okhttp3.Call;

public class XutilsGet {
    private static XutilsGet util;

    public static XutilsGet getInstance() {
        if (util == null) {
            synchronized (XutilsGet.class) {
                if (util == null) {
                    util = new XutilsGet();
                }
            }
        }
        return util;
    }

    public void getHttp(final Context context, String url, final Handler handler, final int what) {
        HttpUtils.getInstance().get(url, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                CustomProgressDialog.disMissDialog();
                // -1 is the error code, so callers should not use -1 as their own what value on
                // this handler.
                handler.sendEmptyMessage(-1);
                if (!Util.IsNetWorkEnable(context)) {
                    Toast.makeText(context, "您的网络无法使用,请开启网络连接后重试!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(Call call, String body) {
                CustomProgressDialog.disMissDialog();
                // The regex below matches only a colon directly followed by the value, so text
                // formatted as "key": null keeps its null.
                Message message = new Message();
                message.what = what;
                // A field whose whole value is null or "null" becomes an empty string. For example
                // {"a":null,"b":"nullx"} becomes {"a":"","b":"nullx"}.
                message.obj = body.replaceAll(":\"?null\"?(?=[,}])", ":\"\"");
                handler.sendMessage(message);
            }
        });
    }
}
