/*
 * Signs the user in through one of three paths: account and password as a teacher (role 0),
 * account and password as a student (role 1), or phone number plus an SMS code. Each path posts
 * parameters with HttpUtils, parses the reply with Parser, writes the profile into SPUtils and a
 * LoginBean cache, and stores the user on AppLoader. Teacher password login also fetches a menu
 * list on a background task and turns the menu ids and saved permission bits into workspace flags
 * before opening HomeActivity. A server flag asking for a password change routes to
 * ChangePasswordActivity with request code 200, and result 10 brings back a fresh login screen.
 */
package com.altavex.net.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.bean.LoginBean;
import com.github.mvp.bean.StudentBean;
import com.github.mvp.bean.TeacherBean;
import com.google.gson.Gson;
import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.bean.UserInfoStu;
import com.altavex.net.bean.increase.WorkspaceData;
import com.altavex.net.bean.increase.WorkspaceItem;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.http.RespEntity;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.util.AppUtils;
import com.altavex.net.util.Const;
import com.altavex.net.util.DialogUtil;
import com.altavex.net.util.NetUtil;
import com.altavex.net.util.PopupWindowUtil;
import com.altavex.net.util.SPUtils;
import com.altavex.net.util.ScreenUtils;
import com.altavex.net.util.TimerCount;
import com.altavex.net.util.ToastUtils;
import com.altavex.net.util.Util;
import com.altavex.net.widget.CustomDialog;
import com.altavex.net.widget.dialog.LoadingDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalmevex.school.map.bean.RequestBean;
import com.zalmevex.school.sign.bean.UserInfoBean;
import com.zalmevex.school.sign.service.AutoSignService;
import com.zalmevex.school.sign.utils.UserUtils;
import com.zalmevex.school.sign.utils.Utils;
import com.zalmevex.yb.welcome.WelcomeMainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements PopupWindow.OnDismissListener {
    public static final String LOGIN_ACTION = "com.altavex.net.LOGIN";
    public static boolean isNeedInit = false;

    @ViewInject(R.id.et_login_account_number)
    private EditText mEtAccountNumber;
    @ViewInject(R.id.et_login_password)
    private EditText mEtPassword;
    @ViewInject(R.id.tv_login)
    private TextView mLogin;
    @ViewInject(R.id.tv_login_version)
    private TextView mVersionTextView;
    /**
     * Progress dialog for the account/password logins; each callback of those requests dismisses
     * it if it is showing.
     */
    private Dialog mLoginDialog;
    /**
     * Filled from the form on each login click, then passed to the request methods.
     */
    private String mAccount;
    private String mPassword;
    /**
     * 0 selects the teacher endpoint and 1 the student endpoint. It defaults to 0, so the teacher
     * path runs until the student selector is tapped. It is also sent to HomeActivity as
     * "user_role".
     */
    private int role;
    /**
     * Remember-password toggle, on by default; the teacher saveData writes it under "remenber",
     * and init reads it back on the next launch.
     */
    private boolean ischecked = true;
    /**
     * Sent unchanged as the "sms_type" parameter of every code request.
     */
    private int sms_type = 20;
    /**
     * Countdown bound to the get-code view, created in init and started only when the server
     * accepts a code request.
     */
    TimerCount timerCount;
    /**
     * Becomes true once a code has been requested; the code field's watcher needs it before
     * enabling the verify-login button.
     */
    private boolean getverifycodeyet = false;

    @ViewInject(R.id.password_login)
    private LinearLayout password_login;
    @ViewInject(R.id.verifycode_login)
    private LinearLayout verifycode_login;

    @ViewInject(R.id.verfiy_login)
    private TextView verfiy_login;
    @ViewInject(R.id.getverifycode)
    private TextView getverifycode;

    @ViewInject(R.id.help)
    private TextView help;
    /**
     * Help popup, rebuilt on every help click.
     */
    PopupWindow popupWindow;

    @ViewInject(R.id.keep_password)
    private ImageView keeppassword;
    @ViewInject(R.id.phone_number)
    private EditText account_phonenum;

    @ViewInject(R.id.verifycode)
    private EditText verifycode;

    @ViewInject(R.id.student_login)
    private ImageView stuImageView;

    @ViewInject(R.id.teacher_login)
    private ImageView teaImageView;

    @ViewInject(R.id.text_welcome)
    private TextView welcomeStu;

    /**
     * Loading dialog used only around the SMS code request.
     */
    LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before init, because init dereferences the injected views and would
        // fail on null fields otherwise.
        ViewUtils.inject(this);
        init();

    }

    /**
     * Modal notice that the session was ended elsewhere; with cancel and outside touch disabled,
     * the only way to close it is the positive button.
     */
    public void showDialog(Context context) {
        CustomDialog.Builder dialog = new CustomDialog.Builder(context)
                .setTitle("异常登录").setMessage("您的账号在其它端登录，请重新登录");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        CustomDialog customDialog = dialog.create();
        customDialog.setCancelable(false);
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.show();
    }

    private void init() {
        //显示用户在其它端登录的dialog
        boolean isExist = getIntent().getBooleanExtra(Const.LOGIN_OUT, false);
        if (isExist) {
            showDialog(this);
        }
        dialog = new LoadingDialog(this);
        // Label is name + "v" + version name; for example a name "App" and version "1.2" give
        // "Appv1.2".
        mVersionTextView.setText(AppUtils.getAppName(this) + "v" + AppUtils.getVersionName(this));
        mLoginDialog = DialogUtil.getLoginDialog(this);
        // 120 * 1000 = 120000 ms total with a 1000 ms tick, so the countdown runs 120 steps.
        timerCount = new TimerCount(120 * 1000, 1000, getverifycode);

        // Restores what saveData stored. SMS login saves an empty password, which is how the
        // branches below tell the two login kinds apart.
        String psw = (String) SPUtils.get(this, "password", "");
        String account = (String) SPUtils.get(this, "account", "");
        boolean isRemember = (boolean) SPUtils.get(this, "remenber", false);
        if (isRemember) {
            // Remembered account with empty password means the last login used an SMS code, so the
            // phone form is shown prefilled. The verify button stays disabled until a new code is
            // requested and typed.
            if (TextUtils.isEmpty(psw)) {
                if (!TextUtils.isEmpty(account)) {
                    verifycode_login.setVisibility(View.VISIBLE);
                    password_login.setVisibility(View.GONE);
                    account_phonenum.setText(account);
                    account_phonenum.setSelection(account.length());
                }
                verfiy_login.setBackgroundResource(R.drawable.layout_border_login_gray);
                verfiy_login.setEnabled(false);
            } else {
                verifycode_login.setVisibility(View.GONE);
                password_login.setVisibility(View.VISIBLE);
                mEtAccountNumber.setText(account);
                mEtPassword.setText(psw);
                mEtAccountNumber.setSelection(account.length());
                mEtPassword.setSelection(psw.length());
            }
        } else {
            // Nothing remembered: no field is prefilled, and only the verify button is disabled.
            verfiy_login.setBackgroundResource(R.drawable.layout_border_login_gray);
            verfiy_login.setEnabled(false);
        }

        verifycode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are removed so a phone typed in groups still counts as non-empty only
                // when it has digits or other characters.
                String num = account_phonenum.getText().toString().replace(" ", "");
                // All three must hold: typed code, a code already requested, and a phone number;
                // otherwise the button is greyed and disabled.
                if (!TextUtils.isEmpty(s.toString()) && getverifycodeyet && !TextUtils.isEmpty(num)) {
                    verfiy_login.setEnabled(true);
                    verfiy_login.setBackgroundResource(R.drawable.layout_border_login_white);
                } else {
                    verfiy_login.setBackgroundResource(R.drawable.layout_border_login_gray);
                    verfiy_login.setEnabled(false);
                }
            }
        });
    }

    @OnClick(R.id.tv_login)
    private void onLoginClick(View view) {
        // Checks run in this order and the first failure shows its toast. A password "12345 "
        // trims to 5 characters and is rejected, but an accepted password is sent untrimmed.
        mAccount = mEtAccountNumber.getText().toString();
        mPassword = mEtPassword.getText().toString();
        if (TextUtils.isEmpty(mAccount)) {
            ToastUtils.show(LoginActivity.this, "账号不能为空");
        } else if (TextUtils.isEmpty(mPassword)) {
            ToastUtils.show(LoginActivity.this, "密码不能为空");
        } else if (mPassword.trim().length() < 6) {
            ToastUtils.show(LoginActivity.this, "密码长度不得少于6位");
        } else {
            // Avoids calling show twice when a previous request is still running.
            if (mLoginDialog != null && !mLoginDialog.isShowing()) {
                mLoginDialog.show();
            }

            if (role == 0) {
                // Disabling the button blocks repeated submissions while the request runs; both
                // callbacks of each login request enable it again.
                mLogin.setEnabled(false);
                getLogin(mAccount, mPassword);
            } else {
                mLogin.setEnabled(false);
                loginBystudent(mAccount, mPassword);
            }
        }
    }

    @OnClick(R.id.teacher_login)
    private void OnChooseTeacherClick(View view) {
        // Teacher mode shows the switch to SMS login and the find-password link, which student
        // mode hides.
        role = 0;
        stuImageView.setImageResource(R.drawable.keep_password_normal);
        teaImageView.setImageResource(R.drawable.keep_password_checked);
        findViewById(R.id.changeto_verifycode_login).setVisibility(View.VISIBLE);
        findViewById(R.id.find_password).setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.text_welcome)
    private void OnWelcomeStuClick(View view) {
        // Opens the welcome module for the campus id "1" without any login.
        startActivity(new Intent(this, WelcomeMainActivity.class).putExtra("campusId", "1"));
    }

    @OnClick(R.id.student_login)
    private void OnChooseStuClick(View view) {
        role = 1;
        stuImageView.setImageResource(R.drawable.keep_password_checked);
        teaImageView.setImageResource(R.drawable.keep_password_normal);
        // INVISIBLE keeps the space these links take, so the layout does not shift when switching
        // roles.
        findViewById(R.id.changeto_verifycode_login).setVisibility(View.INVISIBLE);
        findViewById(R.id.find_password).setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.help)
    private void onHelpClick(View view) {
        showHelp();
    }

    private void showHelp() {
        // The popup content is inflated without a parent, so its root layout parameters are not
        // applied; the popup size below sets width instead.
        View view = LayoutInflater.from(this).inflate(R.layout.popuwindow_login_help, null);
        LayoutInflater.from(this).inflate(R.layout.activity_attendance, null);
        WindowManager wManager = getWindowManager();
        int width = wManager.getDefaultDisplay().getWidth();
        // Width is 80% of the display width, and height wraps the content.
        popupWindow = new PopupWindow(view, (int) (width * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT);
        // The dismiss listener lets onDismiss undo the background change made just below, whatever
        // way the popup closes.
        popupWindow.setOnDismissListener(this);
        PopupWindowUtil.setBackground(this);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A non-null background is what lets outside touches and the back key dismiss a
        // PopupWindow on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        help.getLocationOnScreen(location);
        //右对齐
        int screenWidth = ScreenUtils.getScreenWidth(this);
        ScreenUtils.getScreenHeight(this);
        // Aligns the popup's right edge with the help view's right edge. For example, on a 1080 px
        // screen with help at x 900 and 100 px wide: 900 + 100 - 864 = 136. The y position is just
        // below the view.
        int x0 = location[0] + help.getWidth() - (int) (screenWidth * 0.8);
        int y0 = location[1] + help.getHeight();
        popupWindow.showAtLocation(help, Gravity.NO_GRAVITY, x0, y0);
    }

    @Override
    public void onDismiss() {
        // Reverses the PopupWindowUtil.setBackground call made when the popup opened.
        PopupWindowUtil.restoreBackground(this);
    }

    @OnClick(R.id.verfiy_login)
    private void onVerifyLoginClick(View view) {
        // Trimmed here, while the code request strips every space, so a number with inner spaces
        // passes there but fails the check here.
        String num = account_phonenum.getText().toString();
        if (Util.isMobileNO(num.trim())) {
            if (!TextUtils.isEmpty(verifycode.getText().toString())) {
                getVerifyCodeLogin(num.trim(), verifycode.getText().toString().trim());
            } else {
                ToastUtils.show(LoginActivity.this, "验证码不能为空！");
            }
        } else {
            ToastUtils.show(LoginActivity.this, "请输入正确的手机号码！");
        }
    }

    @OnClick(R.id.keep_password)
    private void onKeeppassClick(View view) {
        // Only flips the flag and icon; nothing is saved until a login succeeds.
        if (ischecked) {
            keeppassword.setImageResource(R.drawable.keep_password_normal);
            ischecked = false;
        } else {
            keeppassword.setImageResource(R.drawable.keep_password_checked);
            ischecked = true;
        }

    }

    @OnClick(R.id.changeto_password_login)
    private void onChangetoAccountClick(View view) {
        verifycode_login.setVisibility(View.GONE);
        password_login.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.changeto_verifycode_login)
    private void onChangetoVerifycodeClick(View view) {
        verifycode_login.setVisibility(View.VISIBLE);
        password_login.setVisibility(View.GONE);
    }

    @OnClick(R.id.getverifycode)
    private void onGetverifycodeClick(View view) {
        // Spaces are stripped so numbers typed in groups still pass Util.isMobileNO.
        String num = account_phonenum.getText().toString().replace(" ", "");
        if (Util.isMobileNO(num)) {
            getVerifycode();
            // Set right after the request is issued, not when the server answers.
            getverifycodeyet = true;
        } else {
            ToastUtils.show(LoginActivity.this, "请输入正确的手机号码！");
        }
    }

    @OnClick(R.id.find_password)
    private void onFindPasswordClick(View view) {
        Intent intent = new Intent();
        intent.setClass(this, ChangePasswordActivity.class);
        // Type 1 opens the password page for a forgotten password; the forced change after login
        // uses type 3.
        intent.putExtra(Const.CHANGEPASSWORD_TYPE, 1);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Starts the launcher's home screen instead of calling super, so back sends the app to the
        // background and this activity is not finished.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

    /**
     * 账号密码登录
     *
     * @param account 登录名
     * @param password 登录密码
     */
    private void getLogin(final String account, final String password) {
        // check_type 1 marks a password login; getVerifyCodeLogin sends 2 to the same "userLogin"
        // endpoint.
        HttpUtils httpUtils = new HttpUtils();
        ParamUtils param = new ParamUtils();
        param.addBizParam("login_id", account);
        param.addBizParam("psw", password);
        param.addBizParam("user_login_type", 2);
        param.addBizParam("check_type", 1);
        param.setSecret(true);
        String url = UrlUtils.getUrl("userLogin");
        httpUtils.send(HttpRequest.HttpMethod.POST, url, param.getRequestParams(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The dialog is dismissed and the button re-enabled before parsing, so the form
                // recovers even when the server rejects the login.
                if (mLoginDialog != null && mLoginDialog.isShowing()) {
                    mLoginDialog.dismiss();
                }
                mLogin.setEnabled(true);
                RespEntity<UserInfo> infos = Parser.toRespEntity(responseInfo, UserInfo.class);
                // Code 0 is success; any other code shows the server's message and stays on this
                // screen.
                if (infos.getCode() == 0) {
                    UserInfo userInfo = infos.getData();
                    // Preferences and caches are written before AppLoader holds the user, so both
                    // are ready before navigation.
                    saveData(userInfo, account, password);
                    AppLoader.getInstance().setmUserInfo(userInfo);
                    // A forced password change needs a bound phone. Without one, only a toast is
                    // shown and no screen opens, although the data was already saved.
                    if (userInfo.getIs_modify_pwd() == 1) {//1:需要修改密码
                        if (TextUtils.isEmpty(userInfo.getMobile_phone())) {
                            ToastUtil.showShort(LoginActivity.this, "没有绑定手机号码，请联系管理员！");
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(LoginActivity.this, ChangePasswordActivity.class);
                            intent.putExtra(Const.CHANGEPASSWORD_TYPE, 3);
                            // Request code 200 is the one onActivityResult waits for.
                            startActivityForResult(intent, 200);
                        }
                    } else {
                        // The task reads the login id from AppLoader, so it starts only when the
                        // user object was stored.
                        if (AppLoader.getInstance().getmUserInfo() != null) {
                            new MyAsyncTask().execute();
                        }
                    }
                } else {
                    ToastUtils.showCenter(LoginActivity.this, infos.getMsg());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (mLoginDialog != null && mLoginDialog.isShowing()) {
                    mLoginDialog.dismiss();
                }
                mLogin.setEnabled(true);
                // The library's failure message is shown, then NetUtil.checkNetwork runs.
                ToastUtils.show(LoginActivity.this.getApplicationContext(), msg);
                NetUtil.checkNetwork(LoginActivity.this);
            }
        });
    }

    /**
     * Student login posts to "userstuLogin" without check_type and, unlike the teacher path, goes
     * to the home screen without fetching menus.
     */
    private void loginBystudent(final String account, final String password) {
        HttpUtils httpUtils = new HttpUtils();
        ParamUtils params = new ParamUtils();
        params.addBizParam("login_id", account);
        params.addBizParam("psw", password);
        params.addBizParam("user_login_type", 2);
        params.setSecret(true);
        String url = UrlUtils.getUrl("userstuLogin");
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params.getRequestParams(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                if (mLoginDialog != null && mLoginDialog.isShowing()) {
                    mLoginDialog.dismiss();
                }
                mLogin.setEnabled(true);
                RespEntity<UserInfoStu> infos = Parser.toRespEntity(responseInfo, UserInfoStu.class);
                if (infos.getCode() == 0) {
                    UserInfoStu userInfo = infos.getData();
                    saveData(userInfo, account, password);
                    AppLoader.getInstance().setmUserInfoStu(userInfo);
                    // Student accounts are sent to the password change without the phone check the
                    // teacher path makes.
                    if (userInfo.getIs_modify_pwd() == 1) {//1:需要修改密码
                        Intent intent = new Intent();
                        intent.setClass(LoginActivity.this, ChangePasswordActivity.class);
                        intent.putExtra(Const.CHANGEPASSWORD_TYPE, 3);
                        startActivityForResult(intent, 200);
                    } else {
                        startIntent();
                    }
                } else {
                    ToastUtils.showCenter(LoginActivity.this, infos.getMsg());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (mLoginDialog != null && mLoginDialog.isShowing()) {
                    mLoginDialog.dismiss();
                }

                ToastUtils.showCenter(LoginActivity.this, msg);
                mLogin.setEnabled(true);
                NetUtil.checkNetwork(LoginActivity.this);
            }
        });
    }

    /**
     * Posts an empty password with check_type 2 and the typed code in "phone_code" to the same
     * endpoint as teacher password login.
     */
    private void getVerifyCodeLogin(final String phone, String verify) {
        HttpUtils httpUtils = new HttpUtils();
        ParamUtils param = new ParamUtils();
        param.addBizParam("login_id", phone);
        param.addBizParam("psw", "");
        param.addBizParam("user_login_type", 2);
        param.addBizParam("check_type", 2);
        param.addBizParam("phone_code", verify);
        param.setSecret(true);
        String url = UrlUtils.getUrl("userLogin");
        httpUtils.send(HttpRequest.HttpMethod.POST, url, param.getRequestParams(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                if (mLoginDialog != null && mLoginDialog.isShowing()) {
                    mLoginDialog.dismiss();
                }
                // This success path neither re-enables the password login button nor runs the menu
                // task; it goes straight to the home screen.
                RespEntity<UserInfo> infos = Parser.toRespEntity(responseInfo, UserInfo.class);
                if (infos.getCode() == 0) {
                    UserInfo userInfo = infos.getData();
                    // An empty password is saved, which init later reads as "last login used an
                    // SMS code".
                    saveData(userInfo, phone, "");
                    AppLoader.getInstance().setmUserInfo(userInfo);
                    startIntent();
                } else {
                    ToastUtils.showCenter(LoginActivity.this, infos.getMsg());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (mLoginDialog != null && mLoginDialog.isShowing()) {
                    mLoginDialog.dismiss();
                }
                NetUtil.checkNetwork(LoginActivity.this);
            }
        });
    }

    /**
     * Student fields go under "stu_" keys, but "user_id", "user_type" and "create_time" share the
     * teacher keys and overwrite them.
     */
    private void saveData(UserInfoStu userInfoStu, String account, String password) {
        SPUtils.put(this, "stu_avatar", userInfoStu.getAvatar());
        SPUtils.put(this, "stu_class_no", userInfoStu.getClass_no());
        SPUtils.put(this, "stu_college", userInfoStu.getCollege());
        SPUtils.put(this, "stu_grade", userInfoStu.getGrade());
        SPUtils.put(this, "stu_login_id", userInfoStu.getLogin_id());
        SPUtils.put(this, "stu_org_id", userInfoStu.getOrg_id());
        SPUtils.put(this, "stu_org_name", userInfoStu.getOrg_name());
        SPUtils.put(this, "stu_sex", userInfoStu.getSex());
        SPUtils.put(this, "stu_profession", userInfoStu.getProfession());
        SPUtils.put(this, "stu_student_name", userInfoStu.getStudent_name());
        SPUtils.put(this, "stu_student_no", userInfoStu.getStudent_no());
        SPUtils.put(this, "user_id", userInfoStu.getUser_id());
        SPUtils.put(this, "user_type", userInfoStu.getUser_type());
        SPUtils.put(this, "create_time", System.currentTimeMillis());
        SPUtils.put(this, "stu_mobile_phone", userInfoStu.getMobile_phone());
        SPUtils.put(this, "stu_school_system", userInfoStu.getSchool_system());
        SPUtils.put(this, "stu_native_place", userInfoStu.getNative_place());
        SPUtils.put(this, "stu_training_level", userInfoStu.getTraining_level());
        // Student credentials go through UserUtils instead of the "account"/"password"
        // preferences, so init does not prefill them.
        UserUtils.setUserCodePassWord(this, account, password);
        saveLoginBean("1", userInfoStu.getStudent_name(), userInfoStu.getStudent_no());
    }

    /**
     * 签到、地图模块从 ACache 读取登录用户："userInfo"（saveUserInfo）与 "userBean"（UserUtils.saveUserInfo）
     */
    private void saveLoginBean(String usertype, String name, String code) {
        // Usertype "1" builds a student entry; every other value, including the "2" passed by the
        // teacher saveData, builds a teacher entry. Each list holds exactly one element.
        LoginBean bean = new LoginBean();
        bean.setUsertype(usertype);
        if ("1".equals(usertype)) {
            StudentBean student = new StudentBean();
            student.setStudentname(name);
            student.setStudentno(code);
            bean.setStudentdata(Collections.singletonList(student));
        } else {
            TeacherBean teacher = new TeacherBean();
            teacher.setTeachername(name);
            teacher.setTeachercode(code);
            bean.setTeacherdata(Collections.singletonList(teacher));
        }
        saveUserInfo(bean);
        UserUtils.saveUserInfo(this, bean);
    }

    /**
     * 保存用户信息以及账号密码
     *
     * @param userInfo 用户信息
     */
    private void saveData(UserInfo userInfo, String account, String password) {
        SPUtils.put(this, "org_code", userInfo.getOrg_code());
        SPUtils.put(this, "card_no", userInfo.getCard_no());
        SPUtils.put(this, "email", userInfo.getEmail());
        SPUtils.put(this, "head_img", userInfo.getHead_img());
        SPUtils.put(this, "login_id", userInfo.getLogin_id());
        SPUtils.put(this, "login_pwd", userInfo.getLogin_pwd());
        SPUtils.put(this, "mobile_phone", userInfo.getMobile_phone());
        SPUtils.put(this, "nick_name", userInfo.getNick_name());
        SPUtils.put(this, "sex", userInfo.getSex());
        SPUtils.put(this, "sign_img", userInfo.getSign_img());
        SPUtils.put(this, "statues", userInfo.getStatus());
        SPUtils.put(this, "telephone", userInfo.getTelephone());
        SPUtils.put(this, "true_name", userInfo.getTrue_name());
        SPUtils.put(this, "user_id", userInfo.getUser_id());
        SPUtils.put(this, "user_type", userInfo.getUser_type());
        SPUtils.put(this, "permissions", userInfo.getPermissions());
        SPUtils.put(this, "modify_pwd", userInfo.getIs_modify_pwd());
        // Local clock at save time, in milliseconds.
        SPUtils.put(this, "create_time", System.currentTimeMillis());
        SPUtils.put(this, "account", account);
        SPUtils.put(this, "password", password);
        SPUtils.put(this, "remenber", ischecked);
        SPUtils.put(this, "push_type", userInfo.getPush_type());
        SPUtils.put(this, "jszh", userInfo.getJszh());
        SPUtils.put(this, "jszh", userInfo.getJszh());
        SPUtils.put(this, "org_id", userInfo.getOrg_id());
        SPUtils.put(this, "org_name", userInfo.getOrg_name());
        // The login id stands in as the teacher code for the sign-in and map modules.
        saveLoginBean("2", userInfo.getTrue_name(), userInfo.getLogin_id());
    }

    /**
     * 跳转到首页
     */
    private void startIntent() {
        Intent intent = new Intent();
        intent.setClass(this, HomeActivity.class);
        intent.putExtra("user_role", role);
        // The sign service is started before the home screen opens.
        startService(new Intent(this, AutoSignService.class));
        startActivity(intent);
        // Finishing here keeps back navigation from returning to the login screen.
        finish();
    }

    /**
     * Static, so the last fetched menu items stay reachable after this activity finishes; each
     * successful fetch clears and refills it.
     */
    public static List<WorkspaceItem> itemList = new ArrayList<>();

    /**
     * Only the first element of the matching list is cached. A null or empty list writes nothing,
     * and a null usertype would throw on equals.
     */
    public void saveUserInfo(LoginBean data) {
        // 判断是老师还是学生
        if (data.getUsertype().equals("1")) {
            if (data.getStudentdata() != null && data.getStudentdata().size() != 0) {
                UserInfoBean userInfoBean = new UserInfoBean(data.getStudentdata().get(0).getStudentname(),
                        data.getStudentdata().get(0).getStudentno(), data.getUsertype());
                Utils.getInstance().aCache(this).put("userInfo", userInfoBean);
            }
        } else {
            if (data.getTeacherdata() != null && data.getTeacherdata().size() != 0) {
                UserInfoBean userInfoBean = new UserInfoBean(data.getTeacherdata().get(0).getTeachername(),
                        data.getTeacherdata().get(0).getTeachercode(), data.getUsertype());
                Utils.getInstance().aCache(this).put("userInfo", userInfoBean);
            }
        }
    }

    /**
     * Inner class, so it can reach this activity's fields and startIntent.
     */
    class MyAsyncTask extends AsyncTask<String, String, String> {
        private static final String TAG = "WorkSpaceFragment";

        @Override
        protected String doInBackground(String... strings) {
            HttpClient httpClient = new DefaultHttpClient();
            try {
                RequestBean requestbean = new RequestBean();
                // The login id read from AppLoader is wrapped in a RequestBean and turned into the
                // "secret" query value.
                requestbean.setContent("", AppLoader.getInstance().getmUserInfo().getLogin_id());
                String secret = requestbean.toDesString();
                String url = "http://school.example/zhuantitu/app/mapMenu_loadMenu" + "?secret=" + secret;
                // Plus signs and spaces become %20 and newlines are removed, so the secret fits in
                // a single URL query value.
                url = url.replace("+", "%20").replace(" ", "%20").replace("\n", "");
                HttpGet httpGet = new HttpGet(url);
                HttpResponse httpResponse;
                String result = "";
                httpResponse = httpClient.execute(httpGet); // 发起请求并等待响应
                // Only status 200 is parsed; any other status just logs and leaves list_twice
                // unchanged.
                if (httpResponse.getStatusLine().getStatusCode() == 200) { // 判断请求是否成功
                    //处理服务器响应
                    result = EntityUtils.toString(httpResponse.getEntity()); // 获得响应信息
                    // The parsed reply goes to the outer field data.
                    data = new Gson().fromJson(result, WorkspaceData.class);
                    itemList.clear();
                    itemList.addAll(data.getData());
                    list_twice.clear();
                    String u_twice = "";

                    // Builds both a numeric id list and a comma-joined string. For example, mids
                    // 100 and 300 give [100, 300] and "100,300", with no trailing comma. A
                    // non-numeric mid throws NumberFormatException, which the catch below
                    // swallows.
                    for (int i = 0; i < itemList.size(); i++) {
                        list_twice.add(Integer.valueOf(itemList.get(i).getMid()));
                        if (i != itemList.size() - 1) {
                            u_twice += itemList.get(i).getMid() + ",";
                        } else {
                            u_twice += itemList.get(i).getMid();
                        }
                    }
                    SPUtils.put(LoginActivity.this, "user_twice", u_twice);

                    // Tells HomeActivity to rebuild from the new menu data.
                    HomeActivity.isNeedInit = true;
                    Log.i(TAG, "doInBackground: 成功: " + AppLoader.getInstance().getmUserInfo().getLogin_id() + result);
                } else {
                    Log.i(TAG, "doInBackground: 接口访问失败: " + result);
                }
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            } finally {
                // Releases the connection manager whether the request succeeded or not.
                httpClient.getConnectionManager().shutdown();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            initWorkspaceItem();
            startIntent();
        }
    }

    WorkspaceData data;

    private void getVerifycode() {
        // The loading dialog stays up until one of the two callbacks dismisses it.
        dialog.show();
        HttpUtils httpUtils = new HttpUtils();
        String url = UrlUtils.getUrl("getverifycode");
        ParamUtils paramUtils = new ParamUtils();
        paramUtils.addBizParam("sms_type", sms_type);
        paramUtils.addBizParam("mobile_phone",
                account_phonenum.getText().toString().replace(" ", ""));
        httpUtils.send(HttpRequest.HttpMethod.POST, url, paramUtils.getRequestParams(),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dialog.dismiss();
                        if (Parser.isSuccess(responseInfo)) {
                            // The countdown starts only when Parser reports success; a rejected
                            // request shows a toast and leaves the button untouched.
                            timerCount.start();
                        } else {
                            ToastUtils.show(LoginActivity.this, "获取验证码失败");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dialog.dismiss();
                        ToastUtils.show(LoginActivity.this, msg);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //修改密码后的回调 直接重新登陆
        if (requestCode == 200 && resultCode == 10) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Numeric menu ids from the last successful fetch, consumed by initWorkspaceItem.
     */
    List<Integer> list_twice = new ArrayList<>();

    // 根据菜单编号和权限位决定各工作台项是否显示
    private void initWorkspaceItem() {
        // A missing value reads as 0, which turns every flag off; the stored value must be an
        // Integer for the cast to succeed.
        int permisson = (int) SPUtils.get(LoginActivity.this, "permissions", 0);

        // Each flag needs both its menu id and its permission bit. Math.pow(2, 5) is 32, 2^4 is 16
        // and 2^6 is 64. For example, permissions 48 (32 + 16) with menus [200, 300] give item1 =
        // 1, item2 = 0 (400 is missing), item3 = 1 and item4 = 0 (bit 64 is not set).
        if (list_twice.contains(300) && (permisson & (int) Math.pow(2, 5)) == 32) {
            AppLoader.item1 = 1;
        } else {
            AppLoader.item1 = 0;
        }

        if (list_twice.contains(400) && (permisson & (int) Math.pow(2, 5)) == 32) {
            AppLoader.item2 = 1;
        } else {
            AppLoader.item2 = 0;
        }

        if (list_twice.contains(200) && (permisson & (int) Math.pow(2, 4)) == 16) {
            AppLoader.item3 = 1;
        } else {
            AppLoader.item3 = 0;
        }

        if (list_twice.contains(100) && (permisson & (int) Math.pow(2, 6)) == 64) {
            AppLoader.item4 = 1;
        } else {
            AppLoader.item4 = 0;
        }
    }

}
