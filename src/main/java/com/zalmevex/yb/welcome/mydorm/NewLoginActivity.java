/*
 * Logs a student in for the dormitory screen. The fields are prefilled from the cached
 * NewLoginBean, and the login button checks that both are non-empty. login sends the code and an
 * MD5 hash of the password as query parameters. On a "true" status, the returned NewLoginBean with
 * the typed password attached is cached under "NewLoginBean", and MyDormActivity opens with the
 * campusId received from the Intent.
 */
package com.zalmevex.yb.welcome.mydorm;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.github.lorsavan.base.BaseActivity;
import com.github.lorsavan.cache.ACache;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.lorsavan.utils.MD5;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.mvp.bean.ServerBean;
import com.zalmevex.yb.welcome.R;
import com.zalmevex.yb.welcome.mydorm.bean.NewLoginBean;

import java.io.IOException;

import okhttp3.Call;

public class NewLoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText EditUsername;
    private EditText EditPassword;
    private Button BtnLogin;
    private Context context;
    private String campusId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {
            context = getApplicationContext();
            setContentLayout(R.layout.activity_new_login);
            // initView must run before setRemeberNumber, which writes into the EditText fields
            // that initView looks up.
            initView();
            setRemeberNumber();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 记住密码
     */
    private void setRemeberNumber() {
        campusId = getIntent().getStringExtra("campusId");
        // Same cache key that login writes and MyDormActivity reads; nothing is prefilled when no
        // entry is cached.
        NewLoginBean bean = (NewLoginBean) ACache.get(getContext()).getAsObject("NewLoginBean");
        if (bean != null) {
            EditUsername.setText(bean.getStuCode());
            EditPassword.setText(bean.getPassword());
        }

    }

    // 初始化Activity显示
    private void initView() {
        hideTitleView();
        EditUsername = (EditText) findViewById(R.id.login_username);
        EditPassword = (EditText) findViewById(R.id.login_password);
        BtnLogin = (Button) findViewById(R.id.login_login_btn);
        BtnLogin.setOnClickListener(this);
    }

    /**
     * 登录按钮被按下
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.login_login_btn) {

            String username = EditUsername.getText().toString();
            String password = EditPassword.getText().toString();

            // Only empty strings are rejected; whitespace-only input still goes on to login.
            if (username.equals("") || password.equals("")) {
                ToastUtil.showShortError(context, "用户名或者密码不能为空");
            } else {
                login();
            }
        }
    }

    /**
     * 登录方法
     */
    private void login() {
        CustomProgressDialog.createDialog(this, "登录中");
        String usercode = EditUsername.getText().toString();
        // Only the hash goes into the URL; the text as typed stays in the field and is read again
        // after success.
        String password = MD5.getDefaultInstance().MD5Encode(EditPassword.getText().toString());
        String s = Build.SERIAL;
        String url = getString(R.string.XY_URL) + "studentinfo_login?examCode=" + usercode + "&password=" + password;
        HttpUtils.getInstance().get(url, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                CustomProgressDialog.disMissDialog();
                ToastUtil.showShort(getContext(), "登录失败");
            }

            @Override
            public void onSuccess(Call call, String body) {
                try {
                    CustomProgressDialog.disMissDialog();
                    ServerBean<NewLoginBean> bean = JSON.parseObject(body,
                            new TypeReference<ServerBean<NewLoginBean>>() {
                            });
                    if (bean != null && bean.getStatus().equals("true")) {
                        // Attaching the typed password before caching is what lets
                        // setRemeberNumber refill the password field next time.
                        bean.getPara().setPassword(EditPassword.getText().toString());
                        ACache.get(getContext()).put("NewLoginBean", bean.getPara());
                        // campusId is forwarded so the dormitory screen keeps the campus this
                        // screen was opened with.
                        startActivity(new Intent(getContext(), MyDormActivity.class).putExtra("campusId", campusId));

                    } else {
                        // Falls back to a generic failure message when parsing gave no bean.
                        ToastUtil.showShort(getContext(), bean != null ? bean.getErrorMsg() : "登录失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

    }


}
