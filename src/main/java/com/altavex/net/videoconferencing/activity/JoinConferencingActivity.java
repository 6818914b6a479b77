/*
 * An Android screen for joining or hosting ("convening") a video meeting through the TangInterface
 * SDK. A launch link's mid parameter, a rejoin payload (joinBean plus master) or the
 * joinConferencing type chooses the mode. Host mode fetches a free meeting account, shows its host
 * password as the meeting ID and offers WeChat sharing. Join mode fetches an account when the
 * button is pressed and joins with the typed ID as the password. SDK status callbacks and back
 * navigation call the exit endpoint, which closes the page. The state they share is type, master,
 * abBean, AABean and isLeave.
 */
package com.altavex.net.videoconferencing.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.activity.BaseActivity;
import com.altavex.net.activity.LoginActivity;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.http.RespEntity;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.util.ToastUtils;
import com.altavex.net.videoconferencing.bean.AbnormalExitBean;
import com.altavex.net.videoconferencing.bean.AvailableAccountBean;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quanshi.sdk.BaseResp;
import com.quanshi.sdk.ConferenceReq;
import com.quanshi.sdk.TangCallback;
import com.quanshi.sdk.TangInterface;
import com.quanshi.tangmeeting.util.PermissionsActivity;
import com.quanshi.tangmeeting.util.PermissionsChecker;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * 加入会议页面
 */
@ContentView(R.layout.activity_join_conferencing)
public class JoinConferencingActivity extends BaseActivity {

    @ViewInject(R.id.et_confrrencingID)
    private EditText edConfrreId;//会议ID输入框
    @ViewInject(R.id.tv_error_hint)
    private TextView errorTxt;//会议ID提示
    private UserInfo userInfo;//获取到的个人信息

    @ViewInject(R.id.tv_join_button)
    private TextView joinBtn;//加入会议按钮
    @ViewInject(R.id.tv_public_title)
    private TextView title;//标题

    private ProgressDialog progressBar;
    /**
     * When true, back navigation asks before dissolving the meeting. It is set when hosting starts
     * or when a host rejoins, and cleared once a join-mode account arrives.
     */
    private boolean isLeave = false;
    /**
     * Starts at -1. It is 0 for host mode (from the joinConferencing extra) and 1 when opened from
     * a link; any other value means plain join mode.
     */
    private int type = -1;
    /**
     * Rejoin data from the joinBean extra, or null when absent. When non-null it selects the
     * rejoin branches in Init, the status listener and the join button.
     */
    private AbnormalExitBean abBean;
    private PermissionsChecker mPermissionsChecker;

    @ViewInject(R.id.ll_wechat_share)
    private LinearLayout llweixin;

    /**
     * Server-assigned meeting account, null until getAvailableAccount succeeds. Its user_id,
     * register_account and host/join passwords feed joining, the END callback and sharing.
     */
    private AvailableAccountBean AABean;
    /**
     * Checked on every resume, so the permission screen reappears while any of these is still
     * missing on API 23 and later.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };
    /**
     * Lets onActivityResult recognise the result coming back from the permission screen.
     */
    private static final int REQUEST_CODE = 0; // 请求码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields and binds the @OnClick methods. It must run before Init,
        // which writes to those views.
        ViewUtils.inject(this);
        Init();
    }

    private void Init() {
        progressBar = new ProgressDialog(this);
        mPermissionsChecker = new PermissionsChecker(this);
        // Null unless the launching intent carried a serialized joinBean; this null check drives
        // most branching below.
        abBean = (AbnormalExitBean) getIntent().getSerializableExtra("joinBean");
        userInfo = AppLoader.getInstance().getmUserInfo();
        //会议状态监听
        initListener();
        // A non-null data URI means the page was opened from a link, so the meeting ID comes from
        // its mid query parameter.
        Uri uri = getIntent().getData();
        if (uri != null) {
            String mid = uri.getQueryParameter("mid");
            initJoin(false);
            edConfrreId.setText(mid);
            type = 1;
            // The page stays open under the login screen; onResume re-reads userInfo, so a
            // completed login is picked up on return.
            if (userInfo == null || userInfo.getLogin_id() == null) {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("login_join", 1);
                startActivity(intent);
            }
        } else {
            // The share row's click handler is only attached outside the link path; the row stays
            // hidden until a host account is loaded.
            llweixin.setOnClickListener(new weixinssBtnClick());
            //根据界面标识判断执行事件
            type = getIntent().getIntExtra("joinConferencing", -1);
            //如果abBean不空则执行重新加入
            if (abBean != null) {
                //如果是否为主持人连接中断后请求加入会议判断
                master = getIntent().getStringExtra("master");
                // master "yes" means rejoining as host: the host UI is shown and joining waits for
                // the button. Any other value joins at once with the saved account and password.
                if (master != null && master.equals("yes")) {
                    initJoin(true);
                    edConfrreId.setText(abBean.getData().getUser_id());
                    isLeave = true;
                } else {
                    joinMeeting(abBean.getData().getUser_id(), abBean.getData().getRegister_account(), abBean.getData().getPassword());
                }
            } else if (type == 0) {
                // Host mode requests an account immediately so the meeting ID is on screen before
                // the user presses the button.
                initJoin(true);
                getAvailableAccount();
            } else {
                initJoin(false);
            }
        }
    }

    /**
     * 初始化界面，判断加入还是召开会议
     *
     * @param convene
     */
    private void initJoin(boolean convene) {
        // Host mode locks the ID field because its text comes from the server. Both modes hide the
        // share row; getAvailableAccount reveals it for hosts.
        if (convene) {
            title.setText("召开会议");
            joinBtn.setText("立即召开");
            llweixin.setVisibility(View.GONE);
            edConfrreId.setFocusable(false);
        } else {
            title.setText("加入会议");
            joinBtn.setText("立即入会");
            llweixin.setVisibility(View.GONE);
            edConfrreId.setFocusable(true);
        }
    }

    /**
     * 加入会议点击事件
     *
     * @param v
     */
    @OnClick(R.id.tv_join_button)
    private void rlJoinBtnClick(View v) {
        // Only emptiness is checked. In host mode the field already holds the prefixed ID text, so
        // this passes once the account has loaded.
        if (edConfrreId.getText().toString().isEmpty()) {
            errorTxt.setText("输入会议ID不能为空");
        } else {
            errorTxt.setText("");
            // master is only assigned when abBean was present, so this branch always has rejoin
            // data to use.
            if (master != null) {
                joinMeeting(abBean.getData().getUser_id(), abBean.getData().getRegister_account(), abBean.getData().getPassword());
            } else {
                // Host mode reuses the account loaded at startup, with its host password as the
                // meeting password. Setting isLeave makes back navigation ask for confirmation.
                if (type == 0) {
                    getAccountStatus(AABean.getData().getUser_id(), AABean.getData().getHost_password());
                    joinMeeting(AABean.getData().getUser_id(), AABean.getData().getRegister_account(), AABean.getData().getHost_password());
                    isLeave = true;
                } else {
                    // Join mode: the account request's callback checks status and joins using the
                    // typed meeting ID.
                    getAvailableAccount();
                }
            }
        }
    }

    /**
     * 返回点击事件
     *
     * @param v
     */
    @OnClick(R.id.iv_back)
    private void onBackClick(View v) {
        // Both paths end the logged-in user's session through getAccountExit(…, true). The page
        // closes when the request fails, or when it succeeds and the server reports success.
        if (isLeave) {
            AlertDialog.Builder aDialog = new AlertDialog.Builder(this);
            aDialog.setTitle("提示");
            aDialog.setMessage("您有会议正在进行您是否解散会议?");
            aDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (abBean != null) {
                        getAccountExit(userInfo.getUser_id(), true);
                    } else {
                        getAccountExit(userInfo.getUser_id(), true);
                    }
                }
            });
            aDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            aDialog.show();
        } else {
            if (abBean != null) {
                getAccountExit(userInfo.getUser_id(), true);
            } else {
                getAccountExit(userInfo.getUser_id(), true);
            }
        }
    }

    /**
     * 获取可以使用的user_id接口
     */
    private void getAvailableAccount() {
        HttpUtils httpUtils = new HttpUtils();
        ParamUtils param = new ParamUtils();
        // The endpoint template from UrlUtils is filled with the logged-in user's id and sent as a
        // GET.
        String url = String.format(UrlUtils.getUrl("getavailableaccount"), userInfo.getUser_id());
        httpUtils.send(HttpRequest.HttpMethod.GET, url, param.getRequestParams(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("tag_available", "" + responseInfo.result);
                AABean = new Gson().fromJson(responseInfo.result, AvailableAccountBean.class);
                // Code 0 means an account was assigned; any other code shows the server's msg and
                // leaves state unchanged.
                if (AABean.getCode() == 0) {
                    if (type == 0) {
                        // Host mode only displays the ID and reveals sharing; the actual join
                        // happens on the button press.
                        edConfrreId.setText("会议ID:" + AABean.getData().getHost_password());
                        llweixin.setVisibility(View.VISIBLE);
                    } else {
                        // The typed ID serves as the password for both the status call and the
                        // join, e.g. typing 123456 joins with pCodes "123456". isLeave stays
                        // false, so back exits without a prompt.
                        getAccountStatus(AABean.getData().getUser_id(), edConfrreId.getText().toString());
                        joinMeeting(AABean.getData().getUser_id(), AABean.getData().getRegister_account(), edConfrreId.getText().toString());
                        isLeave = false;
                    }
                } else {
                    ToastUtils.showCenter(JoinConferencingActivity.this, AABean.getMsg());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.show(JoinConferencingActivity.this, msg);
            }
        });
    }


    /**
     * 获取当前状态接口
     */
    private void getAccountStatus(String user_id, String password) {
        HttpUtils httpUtils = new HttpUtils();
        ParamUtils param = new ParamUtils();
        // The password travels as a business parameter in a POST, while the account id goes into
        // the URL path.
        param.addBizParam("password", password);
        String url = String.format(UrlUtils.getUrl("getaccountstatus"), user_id);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, param.getRequestParams(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                RespEntity entity = new Gson().fromJson(responseInfo.result, RespEntity.class);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.show(JoinConferencingActivity.this, msg);
            }
        });
    }

    /**
     * 退出会议接口
     * 参数 isFinish：请求成功后是否关闭页面
     */
    private void getAccountExit(String user_id, final boolean isFinish) {
        // isFinish decides whether a successful response closes the page. A transport failure
        // closes it either way.
        HttpUtils httpUtils = new HttpUtils();
        ParamUtils param = new ParamUtils();
        String url = String.format(UrlUtils.getUrl("getvideoexit"), user_id);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, param.getRequestParams(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("tag_exit", responseInfo.result);
                // Parser.isSuccess inspects the response. With isFinish false, as after a failed
                // join, the page stays open so the user can try again.
                if (Parser.isSuccess(responseInfo) && isFinish) {
                    JoinConferencingActivity.this.finish();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                JoinConferencingActivity.this.finish();
            }
        });
    }

    private void initListener() {
        // Registers the meeting-status callback with the SDK before any join starts, so every
        // status change reaches this switch.
        TangInterface.setMeetingStatusListener(new TangCallback<TangInterface.MeetingStatus>() {
            @Override
            public void onCallback(BaseResp<TangInterface.MeetingStatus> baseResp) {
                Log.e("tag_meeting2", baseResp.getData().getStatus() + ":" + baseResp.getErrorCode() + ":" + baseResp.getErrorMessage());
                switch (baseResp.getData()) {
                    case RE_ONLINE:
                        Log.e("tag_call", "RE_ONLINE");
                        break;
                    case OFFLINE:
                        Log.e("tag_call", "OFFLINE");
                        break;
                    case LEAVE:
                        Log.e("tag_call", "LEAVE");
                        // A host who rejoined stays on the page after LEAVE. A non-host who
                        // rejoined, or anyone who was not hosting (type not 0), ends the session
                        // and closes.
                        if (abBean != null) {
                            if (master != null && master.equals("yes")) {
                            } else {
                                getAccountExit(userInfo.getUser_id(), true);
                            }
                        } else {
                            if (type != 0) {
                                getAccountExit(userInfo.getUser_id(), true);
                            }
                        }
                        break;
                    // Every branch here ends the logged-in user's session and closes the page once
                    // the server confirms.
                    case HOST_END_MEETING:
                        Log.e("tag_call", "HOST_END_MEETING");
                        if (master != null) {
                            getAccountExit(userInfo.getUser_id(), true);
                        } else {
                            if (abBean != null) {
                                getAccountExit(userInfo.getUser_id(), true);
                            } else {
                                getAccountExit(userInfo.getUser_id(), true);
                            }
                        }

                        break;
                    case END:
                        Log.e("tag_call", "END");
                        // END exits with the meeting account's id rather than the logged-in
                        // user's: the rejoin account when present, otherwise the server-assigned
                        // one.
                        if (abBean != null) {
                            getAccountExit(abBean.getData().getUser_id(), true);
                        } else {
                            getAccountExit(AABean.getData().getUser_id(), true);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // Minimize and restore notifications from the SDK are received but trigger no action.
        TangInterface.setMinimzeStatusLIstener(new TangCallback<TangInterface.MeetingMinimzeStatus>() {
            @Override
            public void onCallback(BaseResp<TangInterface.MeetingMinimzeStatus> baseResp) {
                switch (baseResp.getData()) {
                    case HOST_MINIMIZE:
                        break;
                    case HOST_BACK:
                        break;
                    default:
                        break;
                }
            }
        });

    }


    /**
     * Read from the intent only when abBean exists. "yes" marks a host rejoin, and any non-null
     * value makes the join button reuse the rejoin data.
     */
    String master = null;

    /**
     * 加入会议
     *
     * @param userIds
     * @param pCodes
     */
    private void joinMeeting(String userIds, String userNames, String pCodes) {
        // The dialog cannot be dismissed by an outside touch, so it stays up until the SDK's join
        // callback dismisses it.
        progressBar.show();
        progressBar.setMessage("正在入会...");
        progressBar.setCanceledOnTouchOutside(false);
        // The SDK environment is set to ONLINE before every join attempt.
        TangInterface.initEnvironment(TangInterface.Environment.ONLINE);//初始化加入会议环境
        String iconUrl = "";
        // Falls back to a fixed avatar URL when the user has no head image.
        if (!userInfo.getHead_img().isEmpty()) {
            iconUrl = userInfo.getHead_img();
        } else {
            iconUrl = "http://meetnow.quanshi.com/fileshare/777/7901/4307901_1477974091175_682.jpg?yhy_p=e";
        }
        // The meeting password pCodes and the display name and avatar make up the request; the
        // conference id is left empty.
        final ConferenceReq req = new ConferenceReq("", userInfo.getTrue_name(), pCodes, iconUrl);
        req.setShowInvite(true);
        req.setConferenceId("");
        if (!userInfo.getTrue_name().isEmpty()) {
            req.setName(userInfo.getTrue_name()); // 昵称
        }
        req.setIconUrl(iconUrl); // 图像资源
        //开始加入会议
        TangInterface.joinConference(this, req, new TangCallback<String>() {
            @Override
            public void onCallback(BaseResp<String> baseResp) {
                Log.e("tag_baseResp", baseResp.getData() + ":" + baseResp.getErrorMessage() + ":" + baseResp.getData() + ":" + baseResp.getResult());
                progressBar.dismiss();
                // On failure the SDK's error message is shown, and the account is released without
                // closing the page.
                if (baseResp.getResult() == false) {
                    if (baseResp.getErrorCode() == 1000) {
                        Toast.makeText(JoinConferencingActivity.this, baseResp.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(JoinConferencingActivity.this, baseResp.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                    getAccountExit(userInfo.getUser_id(), false);
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the SDK, paired with TangInterface.onPause below.
        TangInterface.onResume(this);
        userInfo = AppLoader.getInstance().getmUserInfo();
        // Nothing happens when all permissions are granted or the device is below API 23;
        // otherwise the permission screen opens.
        if (!mPermissionsChecker.lacksPermissions(PERMISSIONS) || Build.VERSION.SDK_INT < 23) {
        } else {
            startPermissionsActivity();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        TangInterface.onPause(this);
    }

    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 权限被拒绝时关闭页面
        if (requestCode == REQUEST_CODE && resultCode == 1) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeat events from a held key are ignored, so one press yields one dialog or exit
        // request. Returning true while isLeave keeps the page open behind the dialog. Otherwise
        // the exit request is sent and the default back handling runs, so the page can close
        // before that request answers.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isLeave) {
                AlertDialog.Builder aDialog = new AlertDialog.Builder(this);
                aDialog.setTitle("提示");
                aDialog.setMessage("您有会议正在进行您是否解散会议?");
                aDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (abBean != null) {
                            getAccountExit(userInfo.getUser_id(), true);
                        } else {
                            getAccountExit(userInfo.getUser_id(), true);
                        }
                    }
                });
                aDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                aDialog.show();
                return true;
            } else {
                if (abBean != null) {
                    getAccountExit(userInfo.getUser_id(), true);
                } else {
                    getAccountExit(userInfo.getUser_id(), true);
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 第三方分享
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtils.show(JoinConferencingActivity.this, " 分享完成");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.show(JoinConferencingActivity.this, " 分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.show(JoinConferencingActivity.this, " 取消分享");
        }
    };

    /**
     * Reachable only once the share row is visible, which happens after AABean has loaded in host
     * mode.
     */
    private class weixinssBtnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            UMImage uImage = new UMImage(JoinConferencingActivity.this, BitmapFactory.decodeResource(getResources(), R.drawable.dd_logo));
            // The link carries the host password as mid, the same query parameter Init reads when
            // the page is opened from a link.
            String fxUrl = "http://203.0.113.8:9600/app_client/index.html?mid=" + AABean.getData().getHost_password();
            // The message text carries the host's name and the account's join password; the logo
            // drawable is the attached image.
            new ShareAction(JoinConferencingActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
                    .withText("您有一个" + userInfo.getTrue_name() + "的会议即将召开,会议ID:" + AABean.getData().getJoin_password())
                    .withTitle("会议提示:")
                    .withMedia(uImage)
                    .withTargetUrl(fxUrl)
                    .share();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
