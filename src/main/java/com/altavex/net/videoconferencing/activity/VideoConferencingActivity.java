/*
 * Drives the video-conference entry screen. It shows how many meeting accounts are available and
 * enables the join and convene buttons only when that number is above zero. Both buttons open
 * JoinConferencingActivity with a mode extra. On creation it asks the server whether the current
 * user has an unfinished meeting, and then either rejoins through the TangInterface SDK at once or
 * offers a dialog to continue or leave. The leave path and a failed SDK join both go through
 * getExit, which closes the SDK conference and then refreshes the account count.
 */
package com.altavex.net.videoconferencing.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.activity.BaseActivity;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.RespEntity;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.util.ToastUtils;
import com.altavex.net.videoconferencing.bean.AbnormalExitBean;
import com.altavex.net.videoconferencing.bean.VideoCountBean;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.quanshi.sdk.BaseResp;
import com.quanshi.sdk.ConferenceReq;
import com.quanshi.sdk.TangCallback;
import com.quanshi.sdk.TangInterface;

/**
 * Handles its own clicks: onClick dispatches on the view id, and only the three views registered
 * in onCreate are wired to it.
 */
public class VideoConferencingActivity extends BaseActivity implements View.OnClickListener {

    private TextView title, count, joinText, conveneText, promptFront, promptBack;
    private ImageView back, joinImg, conveneImg;
    /**
     * The two clickable entry rows; only isLayout switches whether they accept clicks.
     */
    private LinearLayout joinView, confereningView;
    private ProgressDialog progressBar;
    /**
     * Last parsed unfinished-meeting response, set in getAbnormalExit and read later by the
     * continue dialog and the SDK status listener, so it stays null until that request succeeds.
     */
    AbnormalExitBean loginData;
    private UserInfo userInfo;
    private AbnormalExitBean AEBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_conferencing);
        title = (TextView) findViewById(R.id.tv_public_title);

        joinImg = (ImageView) findViewById(R.id.join_img);
        count = (TextView) findViewById(R.id.tv_video_count);
        conveneImg = (ImageView) findViewById(R.id.convene_img);
        joinText = (TextView) findViewById(R.id.join);
        conveneText = (TextView) findViewById(R.id.convene);
        promptFront = (TextView) findViewById(R.id.prompt_front);
        promptBack = (TextView) findViewById(R.id.prompt_back);
        joinView = (LinearLayout) findViewById(R.id.rl_join_button);
        joinView.setOnClickListener(this);
        confereningView = (LinearLayout) findViewById(R.id.rl_join_Conferening_button);
        confereningView.setOnClickListener(this);
        back = (ImageView) findViewById(R.id.iv_public_back);
        back.setOnClickListener(this);
        ViewUtils.inject(this);
        // Order matters: Init sets userInfo, and getAbnormalExit needs it for the user id in its
        // URL.
        Init();
        getAbnormalExit();
    }

    private void Init() {
        title.setText("视频会议");
        // Starts in the disabled look with both rows unclickable; getVideoCount enables them once
        // the server reports a nonzero account count.
        isLayout(false);
        progressBar = new ProgressDialog(this);
        userInfo = AppLoader.getInstance().getmUserInfo();
        // The listener is registered on the SDK statically, so it outlives this call and is
        // cleared again in onDestroy. Only status 3 does more than log: it opens
        // JoinConferencingActivity in mode 0, with the saved loginData and a master flag.
        TangInterface.setMeetingStatusListener(new TangCallback<TangInterface.MeetingStatus>() {
            @Override
            public void onCallback(BaseResp<TangInterface.MeetingStatus> baseResp) {
                Log.e("tag_meeting", baseResp.getData().getStatus() + ":" + baseResp.getErrorCode() + ":" + baseResp.getErrorMessage());
                switch (baseResp.getData().getStatus()) {
                    case 0:
                        Log.e("tag_", "结束会议");
                        break;
                    case 1:
                        Log.e("tag_", "离开会议");
                        break;
                    case 2:
                        Log.e("tag_", "断线");
                        break;
                    case 3:
                        Log.e("tag_", "主持人结束会议");
                        Intent intent = new Intent();
                        intent.putExtra("joinConferencing", 0);
                        intent.putExtra("joinBean", loginData);
                        intent.putExtra("master", "yes");
                        intent.setClass(VideoConferencingActivity.this, JoinConferencingActivity.class);
                        startActivity(intent);
                        break;
                    case 4:
                        Log.e("tag_", "断线后重连");
                        break;
                }
            }
        });

    }

    /**
     * Switches both entry rows between gray, unclickable icons and their active icons and colors;
     * the count text turns red when disabled and blue when enabled.
     */
    private void isLayout(boolean enabled) {
        if (!enabled) {
            joinImg.setImageDrawable(getResources().getDrawable(R.drawable.attendmeeting_gray));
            conveneImg.setImageDrawable(getResources().getDrawable(R.drawable.holdmeeting_gray));
            joinText.setTextColor(getResources().getColor(R.color.color_0));
            conveneText.setTextColor(getResources().getColor(R.color.color_0));
            promptFront.setTextColor(getResources().getColor(R.color.color_0));
            promptBack.setTextColor(getResources().getColor(R.color.color_0));
            count.setTextColor(getResources().getColor(R.color.red));
            joinView.setClickable(false);
            confereningView.setClickable(false);
        } else {
            joinImg.setImageDrawable(getResources().getDrawable(R.drawable.join_conferencing));
            conveneImg.setImageDrawable(getResources().getDrawable(R.drawable.convene_conferencing));
            joinText.setTextColor(getResources().getColor(R.color.join_color));
            conveneText.setTextColor(getResources().getColor(R.color.convene_color));
            promptFront.setTextColor(getResources().getColor(R.color.gray));
            promptBack.setTextColor(getResources().getColor(R.color.gray));
            count.setTextColor(getResources().getColor(R.color.blue));
            joinView.setClickable(true);
            confereningView.setClickable(true);
        }
    }

    @Override
    public void onClick(View v) {
        // The two join rows open the same activity and differ only in the joinConferencing extra:
        // 1 for the join row, 0 for the convene row.
        switch (v.getId()) {
            case R.id.iv_public_back:
                finish();
                break;
            case R.id.rl_join_button:
                Intent intent = new Intent();
                intent.putExtra("joinConferencing", 1);
                intent.setClass(this, JoinConferencingActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_join_Conferening_button:
                Intent intent1 = new Intent();
                intent1.putExtra("joinConferencing", 0);
                intent1.setClass(this, JoinConferencingActivity.class);
                startActivity(intent1);
                break;
        }
    }

    /**
     * Fetches the available account count and drives isLayout from it. For example, a count of 0
     * shows "0" and keeps the rows disabled, while 3 shows "3" and enables them. A nonzero
     * response code leaves the layout unchanged and shows the server message.
     */
    private void getVideoCount() {
        HttpUtils http = new HttpUtils();
        ParamUtils params = new ParamUtils();
        String url = "http://203.0.113.8:9601/v1/Video/GetAccountNumber";
        http.send(HttpRequest.HttpMethod.GET,
                url,
                params.getRequestParams(), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> result) {
                        Log.e("tag_count", "" + result.result);
                        VideoCountBean countData = new Gson().fromJson(result.result, VideoCountBean.class);
                        if (countData.getCode() == 0) {
                            count.setText("" + countData.getData().getAccount_num());
                            if (countData.getData().getAccount_num() == 0) {
                                isLayout(false);
                            } else {
                                isLayout(true);
                            }
                        } else {
                            ToastUtils.showCenter(VideoConferencingActivity.this, countData.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        ToastUtils.show(VideoConferencingActivity.this, s);
                    }
                });
    }

    /**
     * Reports to the server that the user left the meeting, with the user id formatted into the
     * configured URL template. Only on success does it close the SDK conference and refresh the
     * count, so a failed request changes neither and just shows a toast.
     */
    private void getExit(String user_id) {
        HttpUtils http = new HttpUtils();
        ParamUtils params = new ParamUtils();
        String getvideoexit = String.format(UrlUtils.getUrl("getvideoexit"), user_id);
        http.send(HttpRequest.HttpMethod.GET,
                getvideoexit,
                params.getRequestParams(), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> result) {
                        Log.e("tag_exit", "" + result.result);
                        TangInterface.exitConference();
                        RespEntity resp = new Gson().fromJson(result.result, RespEntity.class);
                        getVideoCount();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtils.show(VideoConferencingActivity.this, msg);
                    }
                });
    }

    /**
     * Checks whether this user has an unfinished meeting. If the code is 0 and the user id is
     * non-empty, host status 1 rejoins without asking: it reports the account status and then
     * joins through the SDK. Any other host status shows a continue dialog instead. An empty user
     * id means there is nothing to resume, so nothing happens.
     */
    private void getAbnormalExit() {
        HttpUtils http = new HttpUtils();
        ParamUtils params = new ParamUtils();
        // Unlike getExit, the user id is passed as an argument to getUrl rather than through
        // String.format.
        String getabnormalexit = UrlUtils.getUrl("getabnormalexit", userInfo.getUser_id());
        Log.e("tag_url", "" + getabnormalexit);
        http.send(HttpRequest.HttpMethod.GET,
                getabnormalexit,
                params.getRequestParams(), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> result) {
                        // the response carries the meeting account password, so its body is not logged
                        Log.e("tag_again", "response received");
                        // Kept in the field rather than a local variable because the dialog button
                        // and the SDK status listener read it later.
                        loginData = new Gson().fromJson(result.result, AbnormalExitBean.class);
                        if (loginData.getCode() == 0) {
                            if (!loginData.getData().getUser_id().equals("")) {
                                if (loginData.getData().getHost_status() == 1) {
                                    getAccountStatus(loginData.getData().getUser_id(), loginData.getData().getPassword());
                                    joinMeeting(loginData.getData().getUser_id(), loginData.getData().getRegister_account(), loginData.getData().getPassword());
                                } else {
                                    AlertDialog.Builder aDialog = new AlertDialog.Builder(VideoConferencingActivity.this);
                                    aDialog.setTitle("确认");
                                    aDialog.setMessage("有未完成会议");
                                    aDialog.setPositiveButton("继续会议", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            // The response's encryption flag becomes the mode
                                            // extra, so this path opens the join screen in a mode
                                            // set by the response rather than a fixed 0 or 1.
                                            intent.putExtra("joinConferencing", loginData.getIs_encrypt());
                                            intent.putExtra("joinBean", loginData);
                                            intent.setClass(VideoConferencingActivity.this, JoinConferencingActivity.class);
                                            startActivity(intent);
                                        }
                                    });
                                    // Reached only when host status is not 1, so the exit button
                                    // appears for every status except 0 and 1; with status 0 the
                                    // dialog offers only continue.
                                    if (loginData.getData().getHost_status() != 0) {
                                        aDialog.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Exits with the logged-in user's id from userInfo,
                                                // not the id carried in loginData.
                                                getExit(userInfo.getUser_id());
                                            }
                                        });
                                    }
                                    aDialog.show();
                                }
                            }
                        } else {
                            ToastUtils.showCenter(VideoConferencingActivity.this, loginData.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtils.show(VideoConferencingActivity.this, msg);
                    }
                });
    }

    /**
     * Joins the SDK conference with the meeting account from loginData: its id, its register
     * account as the user name and its password. The progress dialog cannot be dismissed by
     * touching outside it; the SDK callback closes it.
     */
    private void joinMeeting(String userIds, String userNames, String pCodes) {
        progressBar.show();
        progressBar.setMessage("正在入会...");
        progressBar.setCanceledOnTouchOutside(false);
        //赋值环境
        TangInterface.initEnvironment(TangInterface.Environment.ONLINE);
        // The user's own head image is used when present; otherwise a fixed fallback image URL is
        // sent.
        String iconUrl;
        if (!userInfo.getHead_img().isEmpty()) {
            iconUrl = userInfo.getHead_img();
        } else {
            iconUrl = "http://meetnow.quanshi.com/fileshare/777/7901/4307901_1477974091175_682.jpg?yhy_p=e";
        }
        ConferenceReq req = new ConferenceReq(userIds, userNames, pCodes, iconUrl);
        req.setConferenceId("");
        // The display name becomes the user's real name when one is set; otherwise it stays
        // whatever the constructor set from userNames.
        if (!userInfo.getTrue_name().isEmpty()) {
            req.setName(userInfo.getTrue_name());
        }
        req.setShowInvite(true);
        req.setIconUrl(iconUrl);
        TangInterface.joinConference(VideoConferencingActivity.this, req, new TangCallback<String>() {
            @Override
            public void onCallback(BaseResp<String> baseResp) {
                Log.e("tag_baseResp", baseResp.getData() + ":" + baseResp.getErrorMessage() + ":" + baseResp.getData() + ":" + baseResp.getResult());
                progressBar.dismiss();
                //获取入会回调信息
                if (!baseResp.getResult()) {
                    // Both error branches show the same toast. For code 1000 it appears before the
                    // SDK exit and the server exit request; for any other code it appears after
                    // them.
                    if (baseResp.getErrorCode() == 1000) {
                        Toast.makeText(VideoConferencingActivity.this, baseResp.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                    // A failed join is cleaned up both in the SDK and on the server. If getExit
                    // succeeds, it calls exitConference again and refreshes the count.
                    TangInterface.exitConference();
                    getExit(userInfo.getUser_id());
                    if (baseResp.getErrorCode() != 1000) {
                        Toast.makeText(VideoConferencingActivity.this, baseResp.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    /**
     * Posts the account password for the given user id to the status endpoint; only a failure
     * reaches the user, as a toast.
     */
    private void getAccountStatus(String user_id, String password) {
        HttpUtils http = new HttpUtils();
        ParamUtils params = new ParamUtils();
        params.addBizParam("password", password);
        String getaccountstatus = String.format(UrlUtils.getUrl("getaccountstatus"), user_id);
        http.send(HttpRequest.HttpMethod.POST,
                getaccountstatus,
                params.getRequestParams(), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> result) {
                        RespEntity resp = new Gson().fromJson(result.result, RespEntity.class);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtils.show(VideoConferencingActivity.this, msg);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including right after onCreate, so the count and
        // button state update after coming back from the join screen.
        getVideoCount();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the static status listener, which holds a reference to this activity, so
        // later SDK status changes no longer reach it after teardown.
        TangInterface.setMeetingStatusListener(null);
        super.onDestroy();
    }
}
