/*
 * Confirms a QR-code web login for the signed-in user through two calls to one endpoint that
 * differ only in the c parameter. initData shows the user's avatar and name and sends status 0 as
 * soon as the screen opens. A reply of any kind to that call reveals the confirm button, and a tap
 * on it sends status 1. A Code of 1 on the second call posts a delayed message to the handler,
 * which sets RESULT_OK and closes the screen.
 */
package com.altavex.net.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.util.Const;
import com.altavex.net.util.ToastUtils;
import com.altavex.net.util.Util;
import com.altavex.net.widget.CircularImage;
import com.altavex.net.widget.dialog.LoadingDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码登录
 */
@ContentView(R.layout.activity_capturelogin)
public class CaptureLoginActivity extends BaseActivity {

    @ViewInject(R.id.tv_public_title)
    private TextView mTitle;
    
    @ViewInject(R.id.btn_sure)
    private Button mSure;
    
    @ViewInject(R.id.login_tips)
    private TextView mTips;
    
    @ViewInject(R.id.user_name)
    private TextView mTvUsername;
    
    @ViewInject(R.id.btn_cancel)
    private Button mCancel;
    
    @ViewInject(R.id.avatar)
    private CircularImage mAvatar;
    
    /**
     * Token from the scanned code; the starting intent supplies it under Const.USER_UUID, and both
     * calls send it as the u parameter.
     */
    private String uuid;
    
    LoadingDialog dialog;
  
    /**
     * Created with no looper argument during construction, so it runs on the main thread; the
     * delay keeps the success text visible before finish.
     */
    Handler handler = new Handler(){
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
        // what == 1 is the only message sent, and only the status-1 success path sends it.
        case 1:
          setResult(RESULT_OK);
          finish();
          break;
        default:
          break;
        }
      };
    };
  
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ViewUtils.inject(this);
        initData();
    }
  
  private void initData(){
    mTitle.setText("扫码登录");
    UserInfo info = AppLoader.getInstance().getmUserInfo();
    Util.getBitmapUtils(this, R.drawable.talk_portrait).display(mAvatar, info.getHead_img());
    mTips.setText("扫码登录确认中");
    mTvUsername.setText(info.getTrue_name());
    uuid = getIntent().getStringExtra(Const.USER_UUID);
    dialog = new LoadingDialog(this);
    dialog.setText("扫码确认中，请稍后...");
    dialog.show();
    // Status 0 only reports the scan; the login itself waits for the confirm tap.
    setQrcode(uuid,0);
  }
  
  @OnClick(R.id.btn_public_back)
  private void OnBackClick(View v){
    finish();
  }
  
  @OnClick(R.id.btn_sure)
  private void OnSureClick(View v){
    // The dialog is shown again only if it is hidden, but every tap sends a request, so repeated
    // taps send repeated confirmations.
    if(dialog!=null&&(!dialog.isShowing())){
      dialog.setText("确认登录中，请稍后");
      dialog.show();
    }
    setQrcode(uuid,1);
  }

  private void setQrcode(String uuid,final int status) {
      HttpUtils httpUtils = new HttpUtils();
      List<NameValuePair> params = new ArrayList<NameValuePair>();
      params.add(new BasicNameValuePair("u", uuid));
      UserInfo info = AppLoader.getInstance().getmUserInfo();
      // Login id and status go in the query string, while the password goes in the POST body.
      params.add(new BasicNameValuePair("l", info.getLogin_id()));
      params.add(new BasicNameValuePair("c", String.valueOf(status)));
      RequestParams reqParams = new RequestParams();
      reqParams.addQueryStringParameter(params);
      reqParams.addBodyParameter("p", info.getLogin_pwd());
      String url = UrlUtils.getUrl("setqrcodeuser");
      // The first of two port segments found in the URL is removed; if neither is present, one
      // host prefix is swapped for another, and a URL matching none of these is sent unchanged.
      if(url.contains(":8084")){
        url = url.replace(":8084", "");
      }else if(url.contains(":9601")){
        url = url.replace(":9601", "");
      }else{
        url = url.replace("http://api.portal.example", "http://www.portal.example/");
      }
      httpUtils.send(HttpRequest.HttpMethod.POST, url, reqParams, new RequestCallBack<String>() {
          @Override
          public void onSuccess(ResponseInfo<String> responseInfo) {
              dialog.dismiss();
              String result = responseInfo.result;
              try {
                  JSONObject obj = new JSONObject(result);
                  // A missing or non-numeric Code throws JSONException, which shows the same
                  // messages as a Code other than 1.
                  int code = obj.getInt("Code");
                  if(code == 1){
                    if(status==0){
                      mTips.setText("即将登录掌上校园网页版，请确认是否为本人操作");
                      mSure.setVisibility(View.VISIBLE);
                    }else{
                      mTips.setText("登录掌上校园网页版成功，祝您使用愉快");
                      // Waits 2000 ms before the handler sets the result and finishes.
                      handler.sendEmptyMessageDelayed(1, 2000);
                    }
                  }else {
                    if(status==0){
                      mTips.setText("扫描出错啦，请重新扫描");
                      mSure.setVisibility(View.VISIBLE);
                    }else{
                      mTips.setText("扫码失败，请确认二维码是否过期");
                    }
                  }
              } catch (JSONException e) {
                if(status==0){
                  mTips.setText("扫描出错啦，请重新扫描");
                  mSure.setVisibility(View.VISIBLE);
                }else{
                  mTips.setText("扫码失败，请确认二维码是否过期");
                }
                  e.printStackTrace();
              }
          }

          @Override
          public void onFailure(HttpException error, String msg) {
              dialog.dismiss();
              // A network failure only shows a toast and leaves the button as it was, so a visible
              // confirm button can be tapped again.
              ToastUtils.show(CaptureLoginActivity.this, msg + ",请检查你的网络");
          }
      });
  }
  
  
  @OnClick(R.id.btn_cancel)
  private void onCancelClick(View v){
    finish();
  }
}
