/*
 * Shows the signed-in user's profile, lets the user edit the mobile number and replace the head
 * image, and shows a one-time guide popup. getUserData fetches the profile into infodata and
 * setdata fills the views; the edit/save button switches modes and saves through
 * changeInformation, which reloads the profile on success. A new head image goes through a picker
 * (request 5), a crop screen (request 6), an upload to the file server, then changeHeadimg, which
 * records the returned URL with the API and in the app's stored user info. The guide popup is
 * posted just after init and, once closed, a SharedPreferences flag stops it appearing again.
 */
package com.altavex.net.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.bean.UploadInfo;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.bean.UserInformationData;
import com.altavex.net.bean.UserOrgInfo;
import com.altavex.net.http.MD5;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.http.RespEntity;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.util.DialogUtil;
import com.altavex.net.util.PictureUtil;
import com.altavex.net.util.SPUtils;
import com.altavex.net.util.ScreenUtils;
import com.altavex.net.util.ToastUtils;
import com.altavex.net.util.Util;
import com.altavex.net.widget.CircularImage;
import com.lidroid.xutils.BitmapUtils;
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

import java.io.File;
import java.util.List;

/**
 * 个人资料界面
 */
@ContentView(R.layout.activity_change_nickname)
public class ChangeUserInfoActivity extends Activity {
	
	/**
	 * Every ViewInject field stays null until ViewUtils.inject runs in onCreate.
	 */
	@ViewInject(R.id.iv_public_back)
	private ImageView back;
	@ViewInject(R.id.tv_public_title)
	private TextView title;
	@ViewInject(R.id.tv_public_send)
	private TextView edit;
	@ViewInject(R.id.head_overlay)
	private TextView head_overlay;
	@ViewInject(R.id.head_image)
	private CircularImage head_image;
	@ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.cellphone)
    private EditText cellphone;
    @ViewInject(R.id.delete1)
    private ImageView delete1;
    @ViewInject(R.id.position)
    private TextView position;
    @ViewInject(R.id.position_title)
    private TextView position_title;
    @ViewInject(R.id.info_id)
    private TextView info_id;
    @ViewInject(R.id.info_nation)
    private TextView info_nation;
    @ViewInject(R.id.info_degree)
    private TextView info_degree;
    @ViewInject(R.id.info_native)
    private TextView info_native;
    @ViewInject(R.id.department)
    private TextView department;
  //提示对话框
  	private Dialog dialog;
  //弹窗
  	PopupWindow popupWindow;
  	/**
  	 * Loading dialog used only by getUserData, so a profile reload does not dismiss the save or
  	 * upload dialog held in dialog.
  	 */
  	private Dialog dialog0;
  	/**
  	 * Null until the first successful getUserData; changeInformation refuses to save while it is
  	 * null.
  	 */
  	private UserInformationData infodata;
  	/**
  	 * Local path of the cropped image last returned by the crop screen.
  	 */
  	private String imagUrl;
  	BitmapUtils mBitmapUtils;
  	/**
  	 * User snapshot taken from AppLoader in init; getUserData builds its URL from this user id.
  	 */
  	private UserInfo info;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before init, which touches the injected views.
		ViewUtils.inject(this);
		init();
	}
	private void init() {
		info = AppLoader.getInstance().getmUserInfo();
		title.setText("个人资料");
		
		dialog = DialogUtil.getprocessDialog(this, "请稍后...");
		dialog0 = DialogUtil.getprocessDialog(this, "正在加载...");
		edit.setVisibility(View.VISIBLE);
		edit.setText("编辑");
		mBitmapUtils = Util.getBitmapUtils(this, R.drawable.talk_portrait);
		// Shows the stored head image through a BitmapUtils built with the talk_portrait drawable.
		mBitmapUtils.display(head_image, info.getHead_img());
		getUserData();
		//稍作延迟后判断是否需要显示引导图
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// showAtLocation needs the activity window to be attached, so the guide check is
				// posted to run after onCreate returns rather than called directly.
				checkIfNeedGuid();
			}
		}, 10);
	}
	private void setdata() {
		// The name comes from the cached UserInfo, while every other field comes from the fetched
		// infodata.
		name.setText(info.getTrue_name());
		cellphone.setText(infodata.getMobile_phone());
		position.setText(infodata.getPosition());
		position_title.setText(infodata.getNick_name());
		info_id.setText(infodata.getLogin_id());
		info_nation.setText(infodata.getNation());
		info_degree.setText(infodata.getDegree());
		info_native.setText(infodata.getNative_place());
		List<UserOrgInfo> list = infodata.getUserOrgList();
		// Joins organisation names with commas and then cuts the trailing one, e.g. "A", "B" gives
		// "A,B," and then "A,B"; an empty list leaves str empty and the department text blank.
		String str = "";
		for (int i = 0; i < list.size(); i++) {
			str = str + list.get(i).getOrg_name() + ",";
		}
		if(TextUtils.isEmpty(str)){
			department.setText("");
		} else {
			department.setText(str.substring(0, str.length() - 1));
		}
	}
	@OnClick(R.id.iv_public_back)
	private void  onBackClick(View v){
		finish();
	}
	/**
	 * 编辑、保存
	 */
	@OnClick(R.id.tv_public_send)
	@SuppressLint("RtlHardcoded")
	private void onSendClick(View v){
		// The mode lives only in the button label: "编辑" means view mode, any other text means edit
		// mode, so the label strings must match those set in init and changeInformation.
		if (edit.getText().toString().equals("编辑")) {
			edit.setText("保存");
			head_overlay.setVisibility(View.VISIBLE);
			// Edit mode left-aligns the phone number, lets it take focus from touch and shows the
			// clear button and the overlay over the head image.
			cellphone.setGravity(Gravity.LEFT); 
			cellphone.setFocusableInTouchMode(true);
			delete1.setVisibility(View.VISIBLE);
		} else {
			// Edit mode is left only when the save succeeds; on any failure the screen stays
			// editable.
			changeInformation();
		}
	}
	
	@OnClick(R.id.delete1)
	private void onDelete1Click(View view){
		cellphone.setText("");
	}
	/**
	 * 打开相册
	 */
	@OnClick(R.id.head_image)
	private void  onHeaderClick(View v){
		// Opens the picker for a single image; request code 5 is matched in onActivityResult,
		// which then starts the crop step.
		Intent intent = new Intent();  
        intent.setClass(this, SelectPictureActivity.class);  
        intent.putExtra("intent_max_num", 1);  
        startActivityForResult(intent, 5);  
	}
	 @OnClick(R.id.head_overlay)
	    private void onHeadoverlayClick(View v) {
		 // Same picker request as tapping the head image, so the overlay shown in edit mode
		 // behaves identically.
		 Intent intent = new Intent();  
	        intent.setClass(this, SelectPictureActivity.class);  
	        intent.putExtra("intent_max_num", 1);  
	        startActivityForResult(intent, 5);
	    }
	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 
		 super.onActivityResult(requestCode, resultCode, data);
		 // Chains two screens: code 5 returns the picked path list and starts cropping with its
		 // first entry under code 6, and code 6 returns the cropped path; cancelled results and
		 // other codes are ignored.
		 if (requestCode == 5
		            && resultCode == RESULT_OK) {

			 List<String> temp = (List<String>) data.getSerializableExtra("intent_selected_picture");
		        if (temp != null && temp.size() > 0) { 
		        	Intent intent = new Intent();
		        	intent.setClass(this, CropImageActivity.class);
					intent.putExtra("image_url", temp.get(0));
					startActivityForResult(intent, 6);
		        }else {
		            ToastUtils.show(this, "获取图片失败");
		        }
		 } else if(requestCode == 6 && resultCode == RESULT_OK){
				String url = data.getStringExtra("image_url");
				// The cropped file is shown at once, before the upload and API update finish.
				mBitmapUtils.display(head_image, "file://"+url);
				imagUrl = url;
				if (!TextUtils.isEmpty(imagUrl)) {
					// The upload gets the File that PictureUtil.bitmapToFile returns for the
					// cropped path.
					File file = PictureUtil.bitmapToFile(imagUrl);
					uploadImage(file);
				}
			}
	 }
	 /**
		 * 上传图片
		 */
		private void uploadImage(File imageFile) {
			// The same dialog stays open across this upload and the changeHeadimg call that
			// follows it, and is dismissed by whichever step ends the chain.
			dialog.show();
			long timestamp = System.currentTimeMillis();
			// The signature is the MD5 of this string with the upload user id, secret and current
			// milliseconds filled in; the same timestamp is sent as "t" so the server can rebuild
			// it.
			String signSrc = "UserID=%1$s&PSW=%2$s&Timestamp=%3$s&ID=oa_pic";

			String uploadUrl = UrlUtils.getUploadUrl();
			RequestParams params = new RequestParams();
			params.addBodyParameter("u", UrlUtils.getUploadUserId());
			params.addBodyParameter(
					"s",
					MD5.encrypt(String.format(signSrc,
							UrlUtils.getUploadUserId(),
							UrlUtils.getUploadSecret(),
							String.valueOf(timestamp))));
			params.addBodyParameter("t", String.valueOf(timestamp));
			params.addBodyParameter("file", imageFile);
			HttpUtils http = new HttpUtils();

			http.send(HttpRequest.HttpMethod.POST, uploadUrl, params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Gson gson = new Gson();
							UploadInfo upload = gson.fromJson(
									responseInfo.result, UploadInfo.class);
							// State 1 means the file server accepted the image and returned its
							// URL, which is then registered with the API.
							if (upload.getState() == 1) {
								changeHeadimg(upload.getUrl());
							} else {
								dialog.dismiss();
								ToastUtils.show(getApplicationContext(),
										upload.getMsg());
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							dialog.dismiss();
							ToastUtils.showCenter(ChangeUserInfoActivity.this, msg);
						}
					});
		}
		/**
		 * Tells the API the new head image URL; on success the URL is stored both in SPUtils and
		 * in AppLoader's user info, otherwise the view falls back to the stored head image.
		 */
		private void changeHeadimg(final String url){
			HttpUtils httpUtils=new HttpUtils();
			ParamUtils param=new ParamUtils();
			param.addBizParam("login_id", AppLoader.getInstance().getmUserInfo().getLogin_id());
			param.addBizParam("head_img", url);
			String urlstr=UrlUtils.getUrl("changeheadimg");
			httpUtils.send(HttpRequest.HttpMethod.POST, urlstr, param.getRequestParams(), new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					dialog.dismiss();
					RespEntity<String> entity = Parser.toRespEntity(responseInfo, String.class);
					// Code 0 is the API's success result for this call.
					if (entity.getCode() == 0) {
					 ToastUtils.show(getApplicationContext(),"头像修改成功");
					 SPUtils.put(ChangeUserInfoActivity.this, "head_img", url);
					 UserInfo info = AppLoader.getInstance().getmUserInfo();
					 info.setHead_img(url);
					 AppLoader.getInstance().setmUserInfo(info);
					} else {
					 ToastUtils.show(getApplicationContext(), entity.getMsg());
					 // Redisplays the stored URL, replacing the locally cropped image shown before
					 // the upload.
					 mBitmapUtils.display(head_image, AppLoader.getInstance().getmUserInfo().getHead_img());
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					dialog.dismiss();
					ToastUtils.show(ChangeUserInfoActivity.this, 
							R.string.request_failed);
					mBitmapUtils.display(head_image, AppLoader.getInstance().getmUserInfo().getHead_img());
				}
			});
		}
		private void changeInformation(){
			// Phone, telephone and email are sent together, and the last two come from the loaded
			// profile, so saving before getUserData succeeds is refused.
			if (infodata == null) {
				ToastUtils.show(ChangeUserInfoActivity.this, 
						R.string.request_failed);
				return;
			}
			dialog.show();
			HttpUtils httpUtils=new HttpUtils();
			ParamUtils param=new ParamUtils();
			final UserInfo info = AppLoader.getInstance().getmUserInfo();
			param.addBizParam("id", info.getUser_id());
			// Spaces are removed from the phone number before it is sent and again when it is
			// cached below.
			param.addBizParam("mobile_phone", cellphone.getText().toString().replace(" ",""));
			param.addBizParam("telephone", infodata.getTelephone());
			param.addBizParam("email", infodata.getEmail());
			String urlstr = UrlUtils.getUrl("changeuserinfo");
			httpUtils.send(HttpRequest.HttpMethod.POST, urlstr, param.getRequestParams(), new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					dialog.dismiss();
					if (Parser.isSuccess(responseInfo)) {
						RespEntity<String> entity = Parser.toRespEntity(responseInfo, String.class);
						ToastUtils.show(getApplicationContext(), entity.getMsg());
						edit.setText("编辑");
						head_overlay.setVisibility(View.GONE);
						// Returns the screen to view mode, the reverse of the edit-mode branch in
						// onSendClick.
						cellphone.setGravity(Gravity.RIGHT); 
						cellphone.setFocusableInTouchMode(false);
						cellphone.setFocusable(false);
						delete1.setVisibility(View.GONE);
						info.setMobile_phone(cellphone.getText().toString().replace(" ", ""));
						// Reloads the profile so the views show what the server now holds.
						getUserData();
					} else {
						ToastUtils.show(ChangeUserInfoActivity.this, 
								Parser.getMsg(responseInfo.result));
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					dialog.dismiss();
					ToastUtils.show(ChangeUserInfoActivity.this, 
							R.string.request_failed);
				}
			});
		}
		/**
		 * 获取个人信息资料
		 */
		private void getUserData(){
			dialog0.show();
			// The profile URL is built from the user id of the snapshot taken in init.
			String url = UrlUtils.getUrl("getuserinformation",
					info.getUser_id());
			// 访问接口获取个人信息
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.GET, url,
					ParamUtils.getBaseRequestParams(),
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							// On success infodata is replaced and every view refilled; on an error
							// message the previous views stay unchanged.
							if (Parser.isSuccess(responseInfo)) {
								infodata = Parser.toDataEntity(
										responseInfo, UserInformationData.class);
								setdata();
							} else {
								ToastUtils.show(ChangeUserInfoActivity.this,
										Parser.getMsg(responseInfo.result));
							}
							// 取消提示框
							dialog0.dismiss();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// 取消提示框
							dialog0.dismiss();
							ToastUtils.show(ChangeUserInfoActivity.this, msg);

						}
					});

		}
		/**
		 * 检测是否需要展示功能引导页
		 */
		private void checkIfNeedGuid() {

			// 检查引导页是否已显示过，显示过则不再显示
			SharedPreferences sp = getSharedPreferences("guide_five", MODE_PRIVATE);
			// Any value other than "1", including the empty default on first run, shows the guide.
			String login_mark = sp.getString("guide_five", "");
			if (login_mark.equals("1")) {
				return;
			}
			showGuidView();
		}
		/**
		 * 显示指导介绍
		 */
		private void showGuidView() {
			// 加载引导页布局
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			View view = layoutInflater.inflate(R.layout.guid_layout_userinfo,
					null);
			// This view only anchors showAtLocation; the popup is placed at the bottom of the
			// window that holds it.
			View parent = findViewById(R.id.guid_changeuserinfo);

			int screenHeight =getWindowManager().getDefaultDisplay().getHeight();
		
			int statusBarHeight = ScreenUtils.getStatusHeight(this);
		
			//弹窗的实际高度
			int pHeight = screenHeight - statusBarHeight ;
			//初始化Popupwindow
			popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, pHeight);
			ImageView close = (ImageView) view.findViewById(R.id.close);
			ImageView change_headimg = (ImageView) view.findViewById(R.id.change_headimg);
			// Both guide buttons only dismiss the popup and save "1" under "guide_five", so the
			// guide is not shown again.
			close.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					SharedPreferences sp = getSharedPreferences("guide_five", MODE_PRIVATE);
					Editor editor = sp.edit();
					editor.putString("guide_five", "1");
					editor.commit();
				}
			});
			change_headimg.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					SharedPreferences sp = getSharedPreferences("guide_five", MODE_PRIVATE);
					Editor editor = sp.edit();
					editor.putString("guide_five", "1");
					editor.commit();
				}
			});
			// A focusable popup takes input ahead of the activity views while it is open.
			popupWindow.setFocusable(true);
			popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		
		}


}
