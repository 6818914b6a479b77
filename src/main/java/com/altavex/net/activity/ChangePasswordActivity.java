/*
 * A password screen that either recovers a password by SMS code or changes it for the signed-in
 * user, depending on an integer mode passed in the launching intent and on a user type read from
 * stored preferences. init picks the title and which inputs show. The get-code button checks the
 * phone number and posts an SMS code request. The confirm button checks the inputs, then posts
 * either an SMS-verified change or, for user type 3, an old-to-new password change. Both requests
 * share one progress dialog and report back through result codes before finishing, and mode 3 also
 * wipes local session data.
 */
package com.altavex.net.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.service.NoticeService;
import com.altavex.net.util.Const;
import com.altavex.net.util.DialogUtil;
import com.altavex.net.util.SPUtils;
import com.altavex.net.util.TimerCount;
import com.altavex.net.util.ToastUtils;
import com.altavex.net.util.Util;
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
 * The injected view fields below stay null until ViewUtils.inject runs in onCreate, so nothing may
 * touch them earlier.
 */
@ContentView(R.layout.activity_change_password)
public class ChangePasswordActivity extends Activity {

    @ViewInject(R.id.iv_public_back)
    private ImageView back;
    @ViewInject(R.id.tv_public_title)
    private TextView mTitle;
    @ViewInject(R.id.tv_public_send)
    private TextView confirm;

    @ViewInject(R.id.button)
    private TextView button;

    @ViewInject(R.id.verifycode)
    private EditText verifycode;
    @ViewInject(R.id.cellphone)
    private EditText cellphone;
    @ViewInject(R.id.newpassword1)
    private EditText newPassword1;
    @ViewInject(R.id.newpassword2)
    private EditText newPassword2;
    /**
     * Created in init, shown before each request and dismissed in both callbacks of every request.
     */
    Dialog dialog;

    TimerCount timerCount;
    /**
     * Set as soon as a code request is sent for a valid number, before any response, and never
     * cleared, so a failed request still unlocks the confirm checks.
     */
    private boolean getverifycodeyet = false;

    /**
     * Mode 1 sends SMS type 11 and finishes with result 200. Modes 2 and 3 send type 13 with the
     * signed-in user's ids. Mode 3 alone sets result 0 on back, result 10 on success, and clears
     * data. Any other value leaves the title unset and timerCount null.
     */
    private int type;

    /**
     * Both start false, so each password field begins masked.
     */
    private boolean password1show;
    private boolean password2show;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before init, because init reads and changes the injected views.
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        // A missing extra falls back to mode 1, the recovery flow.
        type = getIntent().getIntExtra(Const.CHANGEPASSWORD_TYPE, 1);
        confirm.setVisibility(View.GONE);
        dialog = DialogUtil.getprocessDialog(this, "请稍候...");
        if (type == 1) {
            mTitle.setText("找回密码");
            // Built with 120000 and 1000 and the get-code button, but started only after a
            // successful code request.
            timerCount = new TimerCount(120000, 1000, button);
        } else if (type == 2) {
            mTitle.setText("修改密码");
            // A stored user type of 3 switches to the old-password form; the default 0 keeps the
            // SMS form.
            int usertype = (int) SPUtils.get(ChangePasswordActivity.this, "user_type", 0);
            if (usertype != 3) {
                UserInfo info = AppLoader.getInstance().getmUserInfo();
                // The signed-in user's phone is filled in and locked, so codes only go to that
                // number.
                cellphone.setText(info.getMobile_phone());
                cellphone.setEnabled(false);
                cellphone.setFocusableInTouchMode(false);
                timerCount = new TimerCount(120000, 1000, button);
            } else {
                // No verify row and no phone here: newPassword1 is reused as the old-password
                // field, and no timer is built.
                findViewById(R.id.layout_verify).setVisibility(View.GONE);
                cellphone.setVisibility(View.GONE);
                newPassword1.setHint("请输入旧密码");
            }
        } else if (type == 3) {
            mTitle.setText("修改密码");
            int usertype = (int) SPUtils.get(ChangePasswordActivity.this, "user_type", 0);
            if (usertype != 3) {
                UserInfo info = AppLoader.getInstance().getmUserInfo();
                cellphone.setText(info.getMobile_phone());
                cellphone.setEnabled(false);
                cellphone.setFocusableInTouchMode(false);
                timerCount = new TimerCount(120000, 1000, button);
            } else {
                mTitle.setText("修改密码");
                // Unlike mode 2, this branch builds the timer even though the verify row is
                // hidden.
                timerCount = new TimerCount(120000, 1000, button);
                findViewById(R.id.layout_verify).setVisibility(View.GONE);
                cellphone.setVisibility(View.GONE);
                newPassword1.setHint("请输入旧密码");
            }
        }

    }

    @OnClick(R.id.iv_public_back)
    private void onBackClick(View v) {
        if (type == 3) {
            Intent intent1 = new Intent();
            setResult(0, intent1);
        }
        finish();
    }

    @OnClick(R.id.button)
    private void onGetverifycodeClick(View view) {
        // Spaces are removed only for this check. getVerifycode sends the trimmed text, so "138
        // 0000 0000" passes here but is posted with its inner spaces.
        String num = cellphone.getText().toString().replace(" ", "");
        if (Util.isMobileNO(num)) {
            getVerifycode();
            getverifycodeyet = true;
        } else {
            ToastUtils.show(ChangePasswordActivity.this, "请输入正确的手机号码！");
        }
    }

    private void getVerifycode() {
        dialog.show();
        HttpUtils httpUtils = new HttpUtils();
        String url = UrlUtils.getUrl("getverifycode");
        ParamUtils paramUtils = new ParamUtils();
        // Recovery sends only sms_type 11 and the phone. Modes 2 and 3 add the signed-in user's id
        // and name with type 13.
        if (type == 1) {
            paramUtils.addBizParam("sms_type", 11);
        } else if (type == 2 || type == 3) {
            UserInfo info = AppLoader.getInstance().getmUserInfo();
            paramUtils.addBizParam("sms_type", 13);
            paramUtils.addBizParam("user_id", info.getUser_id());
            paramUtils.addBizParam("user_name", info.getTrue_name());
        }
        paramUtils.addBizParam("mobile_phone", cellphone.getText().toString().trim());
        httpUtils.send(HttpRequest.HttpMethod.POST, url, paramUtils.getRequestParams(), new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                // Parser.isSuccess alone decides, and on failure the server's message is not
                // shown, unlike the change requests.
                if (Parser.isSuccess(responseInfo)) {
                    ToastUtils.show(ChangePasswordActivity.this, "验证码获取成功！");
                    // The countdown starts only here, after the server has accepted the request.
                    timerCount.start();
                } else {
                    ToastUtils.show(ChangePasswordActivity.this, "验证码获取失败！");

                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                ToastUtils.show(ChangePasswordActivity.this, R.string.request_failed);
            }
        });
    }

    @OnClick(R.id.sure)
    private void onSureClickd(View view) {
        // The user type is read again on each tap, so it picks the same branch init chose when the
        // stored value is unchanged.
        int usertype = (int) SPUtils.get(ChangePasswordActivity.this, "user_type", 0);
        if (usertype != 3) {
            if (!getverifycodeyet) {
                ToastUtils.show(ChangePasswordActivity.this, "请先获取验证码");
            } else if (TextUtils.isEmpty(verifycode.getText().toString().trim())) {
                ToastUtils.show(ChangePasswordActivity.this, "请输入验证码");
            } else if (TextUtils.isEmpty(newPassword1.getText().toString().trim())) {
                ToastUtils.show(ChangePasswordActivity.this, "请输入新密码");
            } else if (TextUtils.isEmpty(newPassword2.getText().toString().trim())) {
                ToastUtils.show(ChangePasswordActivity.this, "请再次输入新密码");
            } else if (!newPassword1.getText().toString().trim().equals(newPassword2.getText().toString().trim())) {
                ToastUtils.show(ChangePasswordActivity.this, "两次输入的密码不一致");
            } else if (newPassword1.getText().toString().trim().length() < 6 || newPassword2.getText().toString().trim().length() < 6) {
                ToastUtils.show(ChangePasswordActivity.this, "密码长度至少为6位");
            } else {
                //请求修改密码
                ChangePassword();
            }
        } else {

            if (TextUtils.isEmpty(newPassword1.getText().toString().trim())) {
                ToastUtils.show(ChangePasswordActivity.this, "请输入原来的密码");
            } else if (TextUtils.isEmpty(newPassword2.getText().toString().trim())) {
                ToastUtils.show(ChangePasswordActivity.this, "请输入新密码");
            } else if (newPassword1.getText().toString().trim().equals(newPassword2.getText().toString().trim())) {
                ToastUtils.show(ChangePasswordActivity.this, "两次输入的密码一致");
            } else if (newPassword1.getText().toString().trim().length() < 6 || newPassword2.getText().toString().trim().length() < 6) {
                ToastUtils.show(ChangePasswordActivity.this, "密码长度至少为6位");
            } else {
                // The second field is passed as the new password and the first as the original,
                // untrimmed, although they were checked trimmed.
                changeStupassword(newPassword2.getText().toString(), newPassword1.getText().toString());
            }

        }
    }

    @OnClick(R.id.showpassword1)
    private void onShowpassword1click(View view) {
        // Toggles between masked dots and plain text, flipping the flag to match.
        if (password1show) {
            newPassword1.setTransformationMethod(PasswordTransformationMethod.getInstance());
            password1show = false;
        } else {
            newPassword1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            password1show = true;
        }
    }

    @OnClick(R.id.showpassword2)
    private void onShowpassword2click(View view) {
        if (password2show) {
            newPassword2.setTransformationMethod(PasswordTransformationMethod.getInstance());
            password2show = false;
        } else {
            newPassword2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            password2show = true;
        }
    }

    private void ChangePassword() {
        dialog.show();
        ParamUtils paramUtils = new ParamUtils();
        // Spaces are stripped from every value. The password comes from the second field, which
        // equals the first after the trimmed match check.
        paramUtils.addBizParam("login_pwd", newPassword2.getText().toString().replace(" ", ""));
        paramUtils.addBizParam("mobile_phone", cellphone.getText().toString().replace(" ", ""));
        paramUtils.addBizParam("sms_code", verifycode.getText().toString().replace(" ", ""));
        // check_type mirrors the sms_type used when the code was requested, so the server can pair
        // the code with its purpose.
        if (type == 1) {
            paramUtils.addBizParam("check_type", 11);
        } else if (type == 2 || type == 3) {
            paramUtils.addBizParam("check_type", 13);
            paramUtils.addBizParam("login_id", AppLoader.getInstance().getmUserInfo().getLogin_id());
        }
        String url = UrlUtils.getUrl("getchangepassword");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, paramUtils.getRequestParams(), new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                if (Parser.isSuccess(responseInfo)) {
                    // Mode 3 forces a fresh login: local data is cleared and result 10 goes to the
                    // caller. The other modes return 200 and keep the session.
                    if (type == 3) {
                        ToastUtils.show(ChangePasswordActivity.this, "密码修改成功,请重新登录!");
                        clearData();
                        Intent intent1 = new Intent();
                        setResult(10, intent1);
                        finish();
                    } else {
                        ToastUtils.show(ChangePasswordActivity.this, "修改成功,请牢记新密码!");
                        Intent intent1 = new Intent();
                        setResult(200, intent1);
                        finish();
                    }

                } else {
                    // On a rejected change the server's own message is shown and the screen stays
                    // open for another try.
                    ToastUtils.show(ChangePasswordActivity.this, Parser.getMsg(responseInfo.result));
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                ToastUtils.show(ChangePasswordActivity.this, R.string.request_failed);
            }
        });
    }

    private void changeStupassword(String lpwd, String orpwd) {
        String url = UrlUtils.getUrl("getchangestupwd");
        ParamUtils params = new ParamUtils();
        // The login id comes from getmUserInfoStu, not from getmUserInfo as in the SMS path.
        params.addBizParam("login_id", AppLoader.getInstance().getmUserInfoStu().getLogin_id());
        params.addBizParam("login_pwd", lpwd);
        params.addBizParam("original_pwd", orpwd);
        // check_type is fixed at 13 here, whatever the mode.
        params.addBizParam("check_type", 13);
        HttpUtils httpUtils = new HttpUtils();
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params.getRequestParams(), new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                // The same outcome handling as ChangePassword: mode 3 clears data and returns 10,
                // the others return 200.
                if (Parser.isSuccess(responseInfo)) {
                    if (type == 3) {
                        ToastUtils.show(ChangePasswordActivity.this, "密码修改成功,请重新登录!");
                        clearData();
                        Intent intent1 = new Intent();
                        setResult(10, intent1);
                        finish();
                    } else {
                        ToastUtils.show(ChangePasswordActivity.this, "修改成功,请牢记新密码!");
                        Intent intent1 = new Intent();
                        setResult(200, intent1);
                        finish();
                    }

                } else {
                    ToastUtils.show(ChangePasswordActivity.this, Parser.getMsg(responseInfo.result));
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                ToastUtils.show(ChangePasswordActivity.this, R.string.request_failed);
            }
        });
    }

    public void DelayFinish() {
        // The Handler binds to the calling thread's looper, so finish runs on that thread about
        // 1000 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    private void clearData() {
        // Order: stop NoticeService, wipe all stored preferences, write workspace_manager back as
        // an empty string so the key still exists, then let AppLoader clear its own state.
        getApplicationContext().stopService(new Intent(getApplicationContext(), NoticeService.class));
        SPUtils.clear(getApplicationContext());
        SPUtils.put(ChangePasswordActivity.this, "workspace_manager", "");
        AppLoader.getInstance().exitclear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // For type 3, local session data is cleared whenever this screen is destroyed, whether by
        // back, by the system, or after success, but not when it is only recreated for a
        // configuration change. After a successful change, clearData has already run once, so
        // this is a second call.
        if (type == 3 && !isChangingConfigurations()) {
            clearData();
        }
    }
}
