/*
 * Lets the user draw a signature and saves it as their sign image in two network steps. strokes
 * counts finished gestures, and save refuses to run while it is 0. Saving first uploads the bitmap
 * as a PNG to the upload server, signed with an MD5 of the user id, secret and timestamp. It then
 * sends the returned url to setsignimg and stores it under sign_img in SP. The save button stays
 * disabled from the tap until failed() or a successful finish.
 */
package com.altavex.net.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.bean.UploadInfo;
import com.altavex.net.drawable.DrawableView;
import com.altavex.net.drawable.GestureCreatorListener;
import com.altavex.net.drawable.SerializablePath;
import com.altavex.net.http.MD5;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.util.SPUtils;
import com.altavex.net.util.ToastUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 签名设置: the user signs with a finger; saving uploads the picture and makes it the user's
 * sign_img.
 */
public class SignatureSettingActivity extends BaseActivity implements GestureCreatorListener {

    private DrawableView signView;
    private TextView save;
    /**
     * Number of completed gestures since start or the last clear; only used to tell an empty pad
     * from a signed one.
     */
    private int strokes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature_setting);
        ((TextView) findViewById(R.id.tv_public_title)).setText("签名设置");
        save = (TextView) findViewById(R.id.tv_public_send);
        save.setText("保存");
        signView = (DrawableView) findViewById(R.id.sign_view);
        signView.setGestureCreatorListener(this);
        findViewById(R.id.iv_public_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.sign_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signView.clear();
                strokes = 0;
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (strokes == 0) {
                    ToastUtils.show(SignatureSettingActivity.this, "请先签名");
                } else {
                    // Blocks a second tap while the upload runs; every failure path goes through
                    // failed(), which enables it again.
                    save.setEnabled(false);
                    upload(signView.obtainBitmap());
                }
            }
        });
    }

    @Override
    public void onCurrentGestureChanged(SerializablePath currentGesture) {
    }

    @Override
    public void onGestureCreated(SerializablePath gesture) {
        strokes++;
    }

    private void upload(Bitmap bitmap) {
        // The millisecond name keeps repeated saves from reusing a file in the cache directory.
        final File file = new File(getCacheDir(), "sign_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // Removes a partly written file before reporting the error; the button is re-enabled
            // by failed().
            file.delete();
            failed("签名保存失败");
            return;
        }
        // The same timestamp goes into the signed string and the t parameter, so both carry one
        // value.
        long timestamp = System.currentTimeMillis();
        RequestParams params = new RequestParams();
        params.addBodyParameter("u", UrlUtils.getUploadUserId());
        // s is the MD5 of UserID, PSW (the upload secret) and Timestamp joined in this fixed
        // format with ID=oa_pic; the secret itself is never sent.
        params.addBodyParameter("s", MD5.encrypt(String.format("UserID=%1$s&PSW=%2$s&Timestamp=%3$s&ID=oa_pic",
                UrlUtils.getUploadUserId(), UrlUtils.getUploadSecret(), String.valueOf(timestamp))));
        params.addBodyParameter("t", String.valueOf(timestamp));
        params.addBodyParameter("file", file);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, UrlUtils.getUploadUrl(), params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The temporary PNG is deleted in both callbacks, whatever the result.
                file.delete();
                UploadInfo upload = new Gson().fromJson(responseInfo.result, UploadInfo.class);
                // A state of 1 means the upload worked and getUrl holds the stored picture; any
                // other state shows the server message.
                if (upload.getState() == 1) {
                    setSignImg(upload.getUrl());
                } else {
                    failed(upload.getMsg());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                file.delete();
                failed(msg);
            }
        });
    }

    private void setSignImg(final String url) {
        ParamUtils param = new ParamUtils();
        AppLoader app = AppLoader.getInstance();
        // Uses the staff user's id and falls back to the student user info when getmUserInfo is
        // null.
        param.addBizParam("user_id", app.getmUserInfo() != null ? app.getmUserInfo().getUser_id() : app.getmUserInfoStu().getUser_id());
        param.addBizParam("sign_img", url);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, UrlUtils.getUrl("setsignimg"), param.getRequestParams(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (Parser.isSuccess(responseInfo)) {
                    // Caches the url locally only after the server accepts it, so the stored value
                    // matches the server's.
                    SPUtils.put(SignatureSettingActivity.this, "sign_img", url);
                    ToastUtils.show(SignatureSettingActivity.this, "签名保存成功");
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

    /**
     * Single exit for every error: it makes save usable again and shows msg.
     */
    private void failed(String msg) {
        save.setEnabled(true);
        ToastUtils.show(this, msg);
    }
}
