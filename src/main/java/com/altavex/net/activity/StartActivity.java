/*
 * Runs at app launch. It goes fullscreen, records whether this is a first launch, and posts an
 * upgrade check to the server. A successful check reply shows a popup that opens an app page to
 * update, and the flow stops there. Any other reply or a network failure calls startIntent.
 * startIntent picks the navigation, login or home screen and finishes this activity. isFirstTime
 * is set in onCreate before the request is sent, and startIntent reads it later from the callback.
 */
package com.altavex.net.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altavex.net.R;
import com.altavex.net.bean.Upgrade;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.service.SoftwareService;
import com.altavex.net.util.SPUtils;
import com.altavex.net.util.ToastUtils;
import com.altavex.net.util.Tools;
import com.altavex.net.widget.CustomDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;

@ContentView(R.layout.activity_start)
public class StartActivity extends Activity {

	/**
	 * True unless the "IsFirstTime" preferences hold "time" equal to "1". It decides whether
	 * startIntent opens the navigation screen.
	 */
	boolean isFirstTime;

	@ViewInject(R.id.start_image)
	private ImageView start_image;

	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		SharedPreferences preferences = getSharedPreferences("IsFirstTime",
				MODE_PRIVATE);

		String loginpwd = (String) SPUtils.get(this, "login_pwd", "");
		if ("12345".equals(loginpwd)) {
			SPUtils.clear(this);
		}

		// A missing "time" value reads as "", so a fresh install counts as a first launch.
		if (preferences.getString("time", "").equals("1")) {
			isFirstTime = false;
		} else {
			isFirstTime = true;
		}

		getUpGrade();
	}

	/**
	 * Dims the whole window of the given activity to 65% opacity while the popup is up;
	 * restoreBackground sets it back to fully opaque.
	 */
	public static void setBackground(Activity context) {
		WindowManager.LayoutParams params = context.getWindow().getAttributes();
		params.alpha = 0.65f;
		context.getWindow().setAttributes(params);
	}

	public static void restoreBackground(Activity context) {
		WindowManager.LayoutParams params = context.getWindow().getAttributes();
		params.alpha = 1.0f;
		context.getWindow().setAttributes(params);
	}

	/**
	 * Shows a centered confirm-only popup anchored on the view with the given id in this
	 * activity's layout. The passed context must be an Activity because it is cast for its window
	 * manager and for dimming.
	 */
	public void show(Context context, int id) {
		final View view = LayoutInflater.from(context).inflate(
				R.layout.popuwindow_confirm_or_cancel, null);
		View parent = findViewById(id);
		WindowManager wManager = ((Activity) context).getWindowManager();
		int width = wManager.getDefaultDisplay().getWidth();
		final PopupWindow popupWindow = new PopupWindow(view,
				(int) (width * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView confirm = (TextView) view.findViewById(R.id.confirm);
		confirm.setText("立即更新");
		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		// Only the confirm button is visible, so the user cannot choose to go on into the app from
		// this popup.
		cancel.setVisibility(View.GONE);
		title.setText("当前不是最新版本，请前往更新");
		// Confirm launches a VIEW intent for the app page but does not dismiss the popup or call
		// startIntent.
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");

				Uri content_url = Uri.parse("http://app.qq.com/#id=detail&appid=YOUR_APP_ID");
				intent.setData(content_url);
				startActivity(intent);
			}
		});
		setBackground((Activity) context);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Whenever the popup closes, by an outside touch or back, the window's opacity
				// returns to full.
				restoreBackground((Activity) context);
			}
		});
		// With outside touches and focus enabled, a tap outside the popup or the back key
		// dismisses it.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.Anim_zoom_enter);
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	private void initProgress() {

		dialog = new ProgressDialog(this);
		// 设置进度条的形式为水平进度条
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setIcon(R.drawable.launcher_icon);
		dialog.setIndeterminate(false);
		// 设置是否可以按下返回键取消
		dialog.setCancelable(false);
	}

	/**
	 * A first launch goes to the navigation screen. Otherwise the user goes to login if needsLogin
	 * says so, else to home. This activity is finished afterwards, so back does not return to it.
	 */
	private void startIntent() {
		Intent intent = new Intent();
		if (isFirstTime) {
			intent.setClass(StartActivity.this, NavigationActivity.class);
		} else {
			if (needsLogin()) {
				intent.setClass(StartActivity.this, LoginActivity.class);
			} else {
				// A stored user_type of 3 is passed to home as user_role 1; any other value,
				// including the default 0, is passed as 0.
				int usertype = (Integer) SPUtils.get(this,
						"user_type", 0);
				intent.setClass(StartActivity.this, HomeActivity.class);
				if (usertype == 3) {
					intent.putExtra("user_role", 1);

				} else {
					intent.putExtra("user_role", 0);
				}
			}
		}
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		finish();
	}

	/**
	 * Login is needed when no user_id is stored or when the stored create_time is more than three
	 * days old.
	 */
	private boolean needsLogin() {
		String userid = (String) SPUtils.get(this, "user_id", "");
		long time = System.currentTimeMillis();
		long cachetime = (Long) SPUtils.get(this, "create_time", 0L);

		// 3*24*3600*1000 is 259,200,000 ms, which still fits in an int. With no create_time
		// stored, cachetime is 0, so the elapsed time is the whole epoch time and login is
		// required.
		return TextUtils.isEmpty(userid) || time - cachetime > 3 * 24
				* 3600 * 1000;
	}

	private void getUpGrade() {
		HttpUtils httpUtils = new HttpUtils();

		ParamUtils param = new ParamUtils();
		// Identifies the app and its installed version code to the upgrade endpoint, with app_type
		// 1 and an empty channel code.
		param.addBizParam("app_id", UrlUtils.getAppID());
		param.addBizParam("app_type", "1");
		param.addBizParam("build_ver", Tools.getVersionCode(this));
		param.addBizParam("channel_code","");

		String url = UrlUtils.getUrl("upgrade");
		httpUtils.send(HttpRequest.HttpMethod.POST, url,
				param.getRequestParams(), new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						// A successful upgrade reply shows the update popup and does not go on;
						// any other reply or a failure opens the next screen, unless the user
						// has already left this screen.
						if (isFinishing()) {
							return;
						}
						if (Parser.isSuccess(responseInfo)) {
							show(StartActivity.this, R.id.rl_popwindow);
						} else {
							startIntent();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (!isFinishing()) {
							startIntent();
						}
					}
				});
	}

	/**
	 * 升级提示框
	 * 
	 * @param upgrade
	 */
	private void showUpgradeDialog(final Upgrade upgrade) {
		final String updateUrl = upgrade.getUrl();
		final String versionname = upgrade.getVer();
		CustomDialog.Builder builder = new CustomDialog.Builder(this)
				.setTitle(R.string.upgrade_propmt)
				.setMessage(upgrade.getSummary());
		if (upgrade.getUpgrade_type() == 0) {

			builder.setPositiveButton(R.string.update,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int position) {
							dialog.dismiss();
							download(updateUrl, versionname);
						}
					})
					.setNegativeButton(R.string.ignore,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									startIntent();
								}
							});

		} else if (upgrade.getUpgrade_type() == 1) {

			builder.setPositiveButton(R.string.update,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int position) {
							dialog.dismiss();
							download(updateUrl, versionname);
						}
					});

		} else {
			builder.setPositiveButton(R.string.download_new_app,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int position) {
							dialog.dismiss();
							download(updateUrl, versionname);
						}
					});
		}
		CustomDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/** 自动升级 */
	private void download(String url, final String versionname) {

		HttpUtils httpUtils = new HttpUtils();
		final String targetPath = SoftwareService.createDownFile(url);
		httpUtils.download(url, targetPath, new RequestCallBack<File>() {
			@Override
			public void onStart() {
				super.onStart();
				dialog.setTitle("正在更新" + versionname);
				dialog.show();
			};

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				int percent = (int) (((double) current / total) * 100);
				dialog.setProgress(percent);
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {

				SoftwareService.instanll(new File(targetPath), StartActivity.this);
				dialog.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.show(getApplicationContext(), "下载失败");

				dialog.dismiss();

			}
		});
	}
}
