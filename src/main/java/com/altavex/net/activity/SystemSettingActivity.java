/*
 * Settings screen for a signed-in user: the attendance reminder switch, email and SMS notice
 * switches, Wi-Fi settings, QR scan login and clearing stored notices. Email and SMS choices live
 * in a stored push_type bit mask (value 2 for email, value 4 for SMS) that is mirrored in the
 * mEmail and mDuanxin flags. A tap disables its toggle, sends the new mask through setPush, and
 * only a server success flips the flag and stores both flag and mask. Student users (type 3) get
 * the settings block hidden.
 */
package com.altavex.net.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.http.RespEntity;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.util.SPUtils;
import com.altavex.net.util.ToastUtils;
import com.altavex.net.util.Util;
import com.altavex.net.widget.ToggleButton;
import com.altavex.net.widget.dialog.KXDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.regex.Pattern;

/**
 * 系统设置
 */
@ContentView(R.layout.activity_system_setting)
public class SystemSettingActivity extends BaseActivity {

    @ViewInject(R.id.tv_public_title)
    private TextView title;
    @ViewInject(R.id.iv_public_back)
    private ImageView back;
    @ViewInject(R.id.set_sign_push)//考勤自动定位开关
    private ToggleButton mSignPush;
    @ViewInject(R.id.set_notice_push)//消息推送开关
    private ToggleButton mNoticePush;
    @ViewInject(R.id.set_email)//邮箱推送开关
    private ToggleButton mEmailPush;
    @ViewInject(R.id.set_shortmessage)//短信推送开关
    private ToggleButton mShortMessagePush;
    /**
     * Stored reminder flag, shown inverted: true puts the switch in the off position.
     */
    private boolean kaoqin;
    //邮件通知，默认关
    private boolean mEmail = false;
    //短信通知，默认关
    private boolean mDuanxin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        init();
    }

    private void init() {
        title.setText("系统设置");
        int user_type = (int) SPUtils.get(this, "user_type", 0);
        if (user_type != 3) {
        	kaoqin = (boolean) SPUtils.get(this, "kaoqin", false);
        	mDuanxin = (boolean) SPUtils.get(this, "duanxin", false);
        	mEmail = (boolean) SPUtils.get(this, "email_notice", false);
        	// Inverted mapping: a stored true shows the reminder as off.
        	if(kaoqin){
        		mSignPush.setToggleOff();
        	} else {
        		mSignPush.setToggleOn();
        	}
        	int push_type = (int) SPUtils.get(this, "push_type", 0);
        	// Email shows as on if bit value 2 is set in push_type or the stored email flag is
        	// true; e.g. push_type 6 turns on both email and SMS.
        	if((push_type & (int)Math.pow(2, 1)) == (int)Math.pow(2, 1) || mEmail){
        		mEmailPush.setToggleOn();
        		mEmail = true;
    		} else {
    			mEmailPush.setToggleOff();
    			mEmail = false;
    		}
        	if((push_type & (int)Math.pow(2, 2)) == (int)Math.pow(2, 2) || mDuanxin){
        		mShortMessagePush.setToggleOn();
        		mDuanxin = true;
    		} else {
    			mShortMessagePush.setToggleOff();
    			mDuanxin = false;
    		}
        	// Notice push is always drawn as on; its click handler does nothing.
        	mNoticePush.setToggleOn();
        } else {//学生用户没有
        	// INVISIBLE hides the settings group but keeps its layout space.
        	findViewById(R.id.layout_set).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 返回按钮
     *
     * @param view
     */
    @OnClick(R.id.iv_public_back)
    private void onBackClick(View view) {
        finish();
    }

    /**
     * 网络设置点击
     */
    @OnClick(R.id.rl_network)
    private void onNetworkSettingClick(View view) {
        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

    /**
     * 消息推送设置点击
     *
     * @param view
     *///no use
    @OnClick(R.id.rl_push_notice)
    private void onPushNoticeSettingClick(View view) {
    }
    
    /**
     * 短信推送设置点击
     *
     * @param view
     */
    @OnClick(R.id.rl_short_message)
    private void onMessageSettingClick(View view) {
        // A disabled toggle means a request is already pending, so repeat taps are ignored until
        // setPush re-enables it.
        if (!mShortMessagePush.isEnabled()) {
            return;
        }
        mShortMessagePush.setEnabled(false);
        int push_type = (int) SPUtils.get(this, "push_type", 0);
        // Removes or adds value 4 depending on the current flag; e.g. push_type 2 with SMS off
        // sends 6. from 0 marks the SMS switch.
        if(mDuanxin){
        	setPush(push_type - (int)Math.pow(2, 2), 0);
        } else {
        	setPush(push_type + (int)Math.pow(2, 2), 0);
        }
    }

    /**
     * 邮件推送设置点击
     *
     * @param view
     */
    @OnClick(R.id.rl_emile)
    private void onEmailSettingClick(View view) {
        if (!mEmailPush.isEnabled()) {
            return;
        }
        mEmailPush.setEnabled(false);
        int push_type = (int) SPUtils.get(this, "push_type", 0);
        // Same toggle logic for value 2; from 1 marks the email switch.
        if(mEmail){
        	setPush(push_type - (int)Math.pow(2, 1), 1);
        } else {
        	setPush(push_type + (int)Math.pow(2, 1), 1);
        }
    }

    private void setPush(final int type, final int from){
    	HttpUtils httpUtils = new HttpUtils();
  	    ParamUtils paramUtils = new ParamUtils();
  	    paramUtils.addBizParam("uid", AppLoader.getInstance().getmUserInfo().getUser_id());
  	    paramUtils.addBizParam("push_type", type);

  	    String url = UrlUtils.getUrl("setpushtype");
  	    httpUtils.send(HttpRequest.HttpMethod.POST, url,
  	    		paramUtils.getRequestParams(), new RequestCallBack<String>() {
  	        @Override
  	        public void onSuccess(ResponseInfo<String> responseInfo) {

  	            if(Parser.isSuccess(responseInfo)) {
  	            	RespEntity resp = Parser.toRespEntity(responseInfo, RespEntity.class);
  	            	// The flag flips and push_type is stored only when both the HTTP check and
  	            	// code 0 pass, so a failed call leaves local state unchanged.
  	            	if(resp.getCode() == 0){
  	            		if(from == 1){
  	            			mEmail = !mEmail ? true: false ;
  	            			SPUtils.put(SystemSettingActivity.this, "email_notice", mEmail);
  	            			if (mEmail) {
  	            				mEmailPush.setToggleOn();
  	            			} else {
  	            				mEmailPush.toggleOff();
  	            			}
  	            		} else if(from == 0){
  	            			mDuanxin = !mDuanxin ? true: false ;
  	            			SPUtils.put(SystemSettingActivity.this, "duanxin", mDuanxin);
  	            			if (mDuanxin) {
  	            				mShortMessagePush.toggleOn();
  	            			} else {
  	            				mShortMessagePush.toggleOff();
            				}
  	            		}
  	            		// The stored mask becomes the value just sent, so the next click does its
  	            		// arithmetic from it.
  	            		SPUtils.put(SystemSettingActivity.this, "push_type", type);
  	            	} else {
  	            		ToastUtils.show(getApplicationContext(), "操作失败");
  	            	}
  	            } else {
  	            	ToastUtils.show(getApplicationContext(), "操作失败");
  	            }
  	            // Both switches are re-enabled whatever the outcome, though only the clicked one
  	            // was disabled.
  	            mEmailPush.setEnabled(true);
  	            mShortMessagePush.setEnabled(true);
  	        }

  	        @Override
  	        public void onFailure(HttpException e, String s) {
  	            ToastUtils.show(getApplicationContext(), s);
  	            mEmailPush.setEnabled(true);
  	            mShortMessagePush.setEnabled(true);
  	        }
  	    });
    }
    
    /**
     * 扫描登录设置点击
     *
     * @param view
     */
    @OnClick(R.id.rl_scan_login)
    private void onScanLoginSettingClick(View view) {
        Intent openCameraIntent = new Intent(this, CaptureActivity.class);
        startActivityForResult(openCameraIntent, 10);
    }
    
    /**
     * 上下班提醒点击
     */
    @OnClick(R.id.rl_sign)
    private void onSignPush(View v){
    	// Util.setKaoQin receives the value from before the flip.
    	Util.setKaoQin(kaoqin, this);
    	kaoqin = !kaoqin;
    	if(kaoqin){
    		mSignPush.setToggleOff();
    	} else {
    		mSignPush.setToggleOn();
    	}
    	SPUtils.put(this, "kaoqin", kaoqin);
    }

    /**
     * 清空通知消息
     *
     * @param view
     */
    @OnClick(R.id.rl_clear_message)
    private void onClearmsgClick(View view) {
        final KXDialog dialog = new KXDialog(this);
        dialog.setMessage("确定清空通知消息吗？");
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Runs only after the user confirms; cancel just closes the dialog.
                AppLoader.getInstance().clearDataBase();
                ToastUtils.show(getApplicationContext(), "删除成功");
            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned intent counts, whatever the request code, and its "result" string is shown
        // in a long toast.
        if (data != null) {
            String result = data.getStringExtra("result");
            Pattern pattern = Pattern.compile("http://(([a-zA-z0-9]|-){1,}\\.){1,}[a-zA-z0-9]{1,}-*");
            pattern.matcher(result);
            Toast.makeText(this, result, Toast.LENGTH_LONG).show();
        }

    }

}
